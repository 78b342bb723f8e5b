/*
 * A shared static header map whose only entry maps X-Requested-With to null.
 */
package com.norvonix.common.web;

import java.util.HashMap;

public class WebViewHeadSetting {
    public static HashMap headMap = new HashMap();

    static {
        headMap.put("X-Requested-With", null);
    }

}
