package com.norvonix.partner.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {
    public static int parseColor(String colorStr) {
        try {
            if (TextUtils.isEmpty(colorStr)) {
                return 0;
            }
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }
            return Color.parseColor(colorStr);
        } catch (Exception e) {
        }
        return 0;
    }
}
