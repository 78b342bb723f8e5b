/*
 * Encodes and decodes URL query values with UTF-8.
 */
package com.norvonix.partner.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * UTF-8 form encoding for a URL query value; null gives "".
     */
    public static String urlEncode(String s) {
        if (s == null) return "";
        try {
            // Form encoding turns spaces into + and other unsafe characters into %XX: "a b&c"
            // becomes "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * A title as it arrives in a route's query (still URL-encoded), made readable; null gives "".
     */
    public static String format(String s) {
        // Uri.decode leaves + as it is, so pluses become spaces first: "a+b%26c" gives "a b&c".
        return s == null ? "" : Uri.decode(s.replace('+', ' '));
    }
}
