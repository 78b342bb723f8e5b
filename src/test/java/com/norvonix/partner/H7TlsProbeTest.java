package com.norvonix.partner;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class H7TlsProbeTest {
    static boolean started;

    static synchronized void start() throws Exception {
        if (started) return;
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream("stubs/server.p12")) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        Provider first = Security.getProviders()[0];
        System.out.println("PROVIDERS " + Arrays.toString(Security.getProviders()));
        Security.removeProvider(first.getName());
        try { ssl.createSSLEngine(); } finally { Security.insertProviderAt(first, 1); }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> { byte[] b = "ok".getBytes(); ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
        Thread t = new Thread(https::start); t.setDaemon(true); t.start(); t.join();
        started = true;
    }

    private void hit(String tag) throws Exception {
        start();
        System.out.println("PROVIDERS " + tag + " " + Arrays.toString(Security.getProviders()));
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.shop.example:8443/x").openConnection();
        c.setConnectTimeout(3000); c.setReadTimeout(3000);
        try { System.out.println("PROBE " + tag + " " + c.getResponseCode()); } catch (Exception e) { System.out.println("PROBE " + tag + " FAIL " + e); }
    }

    @Test public void a() throws Exception { hit("a"); }
    @Test public void b() throws Exception { hit("b"); }
    @Test public void c() throws Exception { hit("c"); Thread.sleep(2000); hit("c2"); }
}
