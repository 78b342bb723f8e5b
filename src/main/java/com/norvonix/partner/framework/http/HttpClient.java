/*
 * Builds one OkHttp client per application process, with a cookie jar that keeps cookies in
 * SharedPreferences. It hands out RequestBuilders for GET, POST and download, and all requests
 * share the client's connections and cookies.
 */
package com.norvonix.partner.framework.http;

import android.content.Context;

import com.norvonix.partner.framework.http.builder.RequestBuilder;
import com.norvonix.partner.framework.http.cookie.PersistentCookieStore;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP client: one OkHttp client per application, whose cookies live in a
 * PersistentCookieStore, so the session set at login goes with every later request, also after a
 * restart.
 */
public class HttpClient {

    /**
     * Guarded by the synchronized with(). It is replaced when asked for with a different
     * application context.
     */
    private static HttpClient instance;

    private final Context context;
    private final OkHttpClient okHttpClient;

    HttpClient(Context context) {
        this.context = context;
        // The store reads the saved cookies once, here; after that, its in-memory map is what
        // requests use.
        okHttpClient = new OkHttpClient.Builder().cookieJar(new PersistentCookieStore(context)).build();
    }

    /**
     * The client of the given context's application; a new application (a new process) gets a
     * new client, which reads the stored cookies again.
     */
    public static synchronized HttpClient with(Context context) {
        // Compared by identity: the application context is one object per process, so every later
        // call in the process reuses the same client.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new HttpClient(application);
        }
        return instance;
    }

    /** A GET; its params go into the query string. */
    public RequestBuilder get() {
        return new RequestBuilder(context, okHttpClient, "GET", false);
    }

    /** A POST; its params go as a form, or content(...) gives the body as JSON text. */
    public RequestBuilder post() {
        return new RequestBuilder(context, okHttpClient, "POST", false);
    }

    /** A GET whose body is saved as destDir/fileName, with progress. */
    public RequestBuilder download() {
        // download=true makes execute save the body to a file instead of parsing it, so destDir
        // and fileName must be set.
        return new RequestBuilder(context, okHttpClient, "GET", true);
    }

    public CookieJar getCookieJar() {
        return okHttpClient.cookieJar();
    }
}
