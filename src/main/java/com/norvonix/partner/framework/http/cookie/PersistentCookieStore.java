/*
 * Keeps OkHttp's cookies in a map mirrored to SharedPreferences under keys "domain|path|name", so
 * a cookie with the same identity replaces the old one. The constructor rebuilds the map from the
 * file, saveFromResponse writes to both, and the readers drop expired cookies from both. Readers
 * and writer are synchronized.
 */
package com.norvonix.partner.framework.http.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The HTTP client's cookies, kept in SharedPreferences so that they outlive the process: session
 * cookies too, as the login session is one. A cookie leaves when it expires or the server replaces
 * it with an expired one.
 */
public class PersistentCookieStore implements CookieJar {

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The domain is the key's text before the first '|'. The stored text is parsed again
            // against a plain http URL for that host.
            String domain = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            // A session cookie's text has no expiry, so it comes back with OkHttp's far-future
            // expiry and lives until the server replaces it.
            Cookie cookie = Cookie.parse(new HttpUrl.Builder().scheme("http").host(domain).build(),
                    String.valueOf(entry.getValue()));
            // Text that no longer parses is left out of the map, though it stays in the file.
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : list) {
            String key = cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
            // Servers delete a cookie by sending it with a past expiry, which removes the stored
            // copy instead of saving it.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                editor.putString(key, cookie.toString());
            }
        }
        // apply() writes to disk in the background; the map is already updated.
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : getCookies()) {
            // OkHttp's matches checks the domain, the path and, for secure cookies, https.
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /** Every cookie still in force, for any host. */
    public synchronized List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().expiresAt() < System.currentTimeMillis()) {
                it.remove();
                editor.remove(entry.getKey());
            } else {
                result.add(entry.getValue());
            }
        }
        editor.apply();
        return result;
    }
}
