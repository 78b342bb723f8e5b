/*
 * Finds the Activity behind any Context by peeling ContextWrapper layers, so that code holding
 * only a view's or a dialog's context can reach its screen.
 */
package com.norvonix.partner.browser;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityHolder {

    /**
     * The activity that the context is or wraps (a dialog's or view's context), or null for the
     * application or a service.
     */
    public static Activity getActivity(Context context) {
        // A null context, or one that is not a wrapper, ends the loop at once and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Steps one layer in; for example, a ContextThemeWrapper around an Activity yields the
            // Activity on the next turn.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
