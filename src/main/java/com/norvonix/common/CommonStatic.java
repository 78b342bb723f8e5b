package com.norvonix.common;

import android.content.Context;

public class CommonStatic {

    /**
     * Static context holder. It is null until something assigns it.
     */
    public static Context instance;
}
