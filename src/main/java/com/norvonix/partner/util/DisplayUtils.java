/*
 * Keeps the screen's pixel size in static fields that init fills, converts dp to pixels, and
 * measures a view's top from below the status bar.
 */
package com.norvonix.partner.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size in pixels (set by init, which every BaseActivity calls) and dp conversion.
 */
public class DisplayUtils {

    /**
     * Both sizes stay 0 until init runs. HomeHeaderView reads screenWidth for its picture and
     * banner heights.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // and 28.0 truncates to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * How far the view's top is below the status bar, in pixels.
     */
    public static int getViewTop(Context context, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Looks up the platform's status bar height resource; 0 means none was found, and then
        // nothing is subtracted.
        int statusBar = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return location[1] - (statusBar > 0 ? context.getResources().getDimensionPixelSize(statusBar) : 0);
    }
}
