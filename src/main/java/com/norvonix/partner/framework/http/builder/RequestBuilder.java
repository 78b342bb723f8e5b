/*
 * Collects one request's URL, params, body and download target, and execute() sends it through
 * OkHttp's queue. On OkHttp's thread, the answer is either written to a file with progress or
 * turned into the callback's type. Every callback call is posted through one main-thread Handler,
 * so callbacks arrive on the main thread in posting order.
 */
package com.norvonix.partner.framework.http.builder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.config.TokenConfig;
import com.norvonix.partner.framework.http.callback.BaseCallback;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.http.json.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request: url, params and the rest, then execute(callback). The callback runs on the main
 * thread with the HTTP status; a 401 also sends the broadcast on which MainActivity logs out.
 */
public class RequestBuilder {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context context;
    private final OkHttpClient client;
    private final String method;
    private final boolean download;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept in the query or form. Adding a key again replaces its value, so each
     * key is sent once.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;
    private Object tag;
    private String content;
    private String destDir;
    private String fileName;

    public RequestBuilder(Context context, OkHttpClient client, String method, boolean download) {
        this.context = context;
        this.client = client;
        this.method = method;
        this.download = download;
    }

    /** An absolute URL, or a path relative to the API base (as ApiUrls writes its paths). */
    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** The body of a POST as JSON text, in place of form params. */
    public RequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestBuilder destDir(String destDir) {
        this.destDir = destDir;
        return this;
    }

    public RequestBuilder fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** Sends the request in the background; the answer comes to the callback on the main thread. */
    public void execute(final BaseCallback callback) {
        // HttpUrl.parse gives null for a path without a scheme, which is then resolved against the
        // API base. With a base ending in "/api/", "user/info" becomes ".../api/user/info", while
        // "/user/info" replaces the base's whole path.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            httpUrl = HttpUrl.parse(ApiUrls.apiBaseUrl).resolve(url);
        }
        Request.Builder request = new Request.Builder().tag(tag);
        if ("POST".equals(method)) {
            // content wins: on a POST with content, params added with addParam are not sent.
            if (content != null) {
                request.post(RequestBody.create(JSON, content));
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                request.post(form.build());
            }
            request.url(httpUrl);
        } else {
            // Params are appended after any query the URL already holds, so a name already in the
            // URL is sent twice.
            HttpUrl.Builder query = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            request.url(query.build());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 0 marks that no HTTP answer arrived, for example with no network or on a
                // timeout.
                fail(callback, 0, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    answer(callback, response);
                } catch (Exception e) {
                    fail(callback, response.code(), e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void answer(final BaseCallback callback, Response response) throws IOException {
        final int code = response.code();
        // The broadcast goes out and the answer is still handled below, so the callback also hears
        // of the same 401.
        if (code == 401) {
            mainHandler.post(() -> context.sendBroadcast(new Intent(TokenConfig.refreshTokenKey)));
        }
        if (download) {
            if (!response.isSuccessful()) {
                fail(callback, code, response.message());
                return;
            }
            final File file = save(callback, response.body());
            mainHandler.post(() -> callback.onDownloaded(file));
        } else if (callback instanceof ResponseCallback) {
            final ResponseCallback<Object> responseCallback = (ResponseCallback<Object>) callback;
            Class<?> type = bodyType(responseCallback);
            String body = response.body().string();
            // The status is not checked here, so a 500 whose body parses still reaches onSuccess.
            // Gson gives null for an empty body, which becomes a failure; malformed JSON throws
            // and is caught in onResponse.
            final Object bean = type == String.class ? body : JsonParser.fromJson(body, type);
            if (bean == null) {
                fail(callback, code, response.message());
                return;
            }
            mainHandler.post(() -> responseCallback.onSuccess(code, bean));
        }
    }

    /** The T of the ResponseCallback<T> that the callback's class extends. */
    private static Class<?> bodyType(ResponseCallback<?> callback) {
        Class<?> type = callback.getClass();
        while (type.getSuperclass() != ResponseCallback.class) {
            type = type.getSuperclass();
        }
        return (Class<?>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    private File save(final BaseCallback callback, ResponseBody body) throws IOException {
        // destDir and fileName must have been set. An existing file with that name is overwritten.
        File dir = new File(destDir);
        dir.mkdirs();
        File file = new File(dir, fileName);
        // -1 when the server sends no length; onProgress passes that on as total.
        final long total = body.contentLength();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long current = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                final long done = current;
                // One post per read, of at most 8192 bytes each, so a 20000-byte body gives at
                // least three posts, the last at 20000. They share the Handler with onDownloaded,
                // so all progress arrives before it.
                mainHandler.post(() -> callback.onProgress(done, total));
            }
        }
        return file;
    }

    private void fail(final BaseCallback callback, final int code, final String msg) {
        mainHandler.post(() -> callback.onFailure(code, msg));
    }
}
