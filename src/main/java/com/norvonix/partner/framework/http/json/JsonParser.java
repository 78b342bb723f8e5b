/*
 * Turns JSON text into beans and back through one shared Gson instance. Gson is thread-safe, so
 * OkHttp threads can use it at the same time.
 */
package com.norvonix.partner.framework.http.json;

import com.google.gson.Gson;

/**
 * JSON to and from beans, with Gson.
 */
public class JsonParser {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
