/*
 * Applies one visibility value to any number of views, skipping null entries.
 */
package com.norvonix.partner.util;

import android.view.View;

public class ViewUtils {

    public static void setViewsVisibility(int visibility, View... views){
        for (View view : views) {
            if(null != view){
                view.setVisibility(visibility);
            }
        }
    }

}
