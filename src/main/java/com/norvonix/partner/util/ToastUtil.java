/*
 * Holds the last toast in one shared instance, so the next show can cancel it first.
 */
package com.norvonix.partner.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one short toast at a time: a new message replaces the one still showing.
 */
public class ToastUtil {

    private static final ToastUtil instance = new ToastUtil();
    private Toast toast;

    public static ToastUtil getInstance() {
        return instance;
    }

    public void show(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
