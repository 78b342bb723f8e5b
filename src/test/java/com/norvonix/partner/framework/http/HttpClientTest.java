package com.norvonix.partner.framework.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.Gson;
import com.norvonix.partner.framework.http.builder.RequestBuilder;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/** The client against a local server that answers with what it received. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    /** What the server saw: its answer's JSON body. */
    public static class Seen {
        String method;
        String query;
        String body;
        String cookie;
    }

    private HttpServer server;
    private String base;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Seen seen = new Seen();
            seen.method = exchange.getRequestMethod();
            seen.query = exchange.getRequestURI().getRawQuery();
            seen.body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            seen.cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
            }
            byte[] out = new Gson().toJson(seen).getBytes(UTF_8);
            exchange.sendResponseHeaders(path.equals("/expired") ? 401 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostCarryTheirParamsAndAnswerOnTheMainThread() throws Exception {
        Seen get = send(HttpClient.with(app).get().url(base + "/search").addParam("q", "red shoes"));
        assertEquals("GET", get.method);
        assertEquals("q=red%20shoes", get.query);

        Seen post = send(HttpClient.with(app).post().url(base + "/verify").addParam("mobile", "13800000000"));
        assertEquals("POST", post.method);
        assertEquals("mobile=13800000000", post.body);
    }

    @Test
    public void cookieGoesBackAndOutlivesTheClient() throws Exception {
        send(HttpClient.with(app).get().url(base + "/login"));
        assertEquals("sid=s1", send(HttpClient.with(app).get().url(base + "/income")).cookie);
        assertEquals("sid=s1", send(new HttpClient(app).get().url(base + "/income")).cookie);
    }

    @Test
    public void unauthorizedSendsTheLogoutBroadcast() throws Exception {
        final Intent[] heard = new Intent[1];
        // the filter MainActivity registers
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = intent;
            }
        }, new IntentFilter("com.norvonix.partner.refresh.token"));
        HttpClient.with(app).get().url(base + "/expired").execute(new ResponseCallback<Seen>() {
            @Override
            public void onSuccess(int code, Seen response) {
            }
        });
        await(() -> heard[0] != null);
    }

    private static Seen send(RequestBuilder request) throws Exception {
        final Seen[] answer = new Seen[1];
        final boolean[] onMain = new boolean[1];
        request.execute(new ResponseCallback<Seen>() {
            @Override
            public void onSuccess(int code, Seen response) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                answer[0] = response;
            }
        });
        await(() -> answer[0] != null);
        assertTrue(onMain[0]);
        return answer[0];
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
