/*
 * Null-or-empty checks for strings and string lists.
 */
package com.norvonix.common.util;

import java.util.List;

public class EmptyUtil {

    /**
     * True for null, blank text, or the text "null" that a script bridge hands over for a missing
     * value.
     */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * Unlike isNull, this counts blank text and the text "null" as not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }
}
