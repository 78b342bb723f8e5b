/*
 * A stand-in for the app's server, written from the app's requests: the call sites in src/main/java, their
 * parameters and the fields that their beans read. It answers every path on every host named in stubs/hosts,
 * over plain HTTP on 127.0.0.1:80 and over TLS on 127.0.0.1:443 with the certificate in stubs/server.p12.
 * The content comes from stubs/server-data.json; verify codes (printed to System.out in place of the SMS),
 * sessions, tpwd codes and short URLs are made per request and kept in memory; what the app stores (users
 * registered, payout accounts, partner applications) is kept in memory too. Pictures are plain PNGs whose
 * colour and size come from their names. Tests and the start runner call start(), lastVerifyCode(phone) and
 * reset(); the last two go over HTTP so they reach the running server from any class loader.
 */
package com.norvonix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String DIR = System.getProperty("stub.dir", "stubs");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String ADMIN = "http://127.0.0.1/__stub/";
    private static final Pattern FIELD = Pattern.compile("\\{(\\w+)\\}");
    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})$");
    private static boolean started;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private JsonObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> tpwds = new HashMap<>();
    private final Map<String, String> shortUrls = new HashMap<>();
    /** The parameters of each API request so far, by path key ("proxy/v1/my_order"), oldest first. */
    private final Map<String, List<String>> requests = new HashMap<>();

    private StubServer() throws IOException {
        load();
    }

    /** Starts the server once per JVM; a port already taken means the server is already running. */
    public static synchronized void start() {
        if (started) return;
        try {
            StubServer server = new StubServer();
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(DIR + "/server.p12")) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Robolectric puts Conscrypt first among the JVM's providers, and the JDK's TLS (this server's) can't set up
            // its named groups through it (binary-field curves); it is set up once with Conscrypt set aside.
            Provider first = Security.getProviders()[0];
            Security.removeProvider(first.getName());
            try {
                ssl.createSSLEngine();
            } finally {
                Security.insertProviderAt(first, 1);
            }
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            List<HttpServer> servers = new ArrayList<>();
            for (HttpServer s : new HttpServer[]{bind(HttpServer.create(), 80, server), bind(https, 443, server)}) {
                if (s != null) servers.add(s);
            }
            // Started from a daemon thread, so the dispatcher threads don't keep the JVM alive.
            Thread t = new Thread(() -> servers.forEach(HttpServer::start));
            t.setDaemon(true);
            t.start();
            t.join();
            if (!servers.isEmpty()) System.out.println("[stub-server] serving " + servers.size() + " port(s) on 127.0.0.1");
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    private static <T extends HttpServer> T bind(T server, int port, StubServer handler) throws IOException {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.out.println("[stub-server] port " + port + " in use: the server is already running");
            return null;
        }
        server.setExecutor(Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", handler::handle);
        return server;
    }

    /** The last verify code the server made for this phone (what the SMS would carry), or null. */
    public static String lastVerifyCode(String phone) {
        String code = call("verify_code?phone=" + phone);
        return code.isEmpty() ? null : code;
    }

    /** The parameters (sorted, "k=v&k=v") of every request to this API path key since start or reset, oldest first. */
    public static List<String> requests(String key) {
        List<String> out = new ArrayList<>();
        for (String q : call("requests?key=" + key).split("\n")) if (!q.isEmpty()) out.add(q.substring(1));
        return out;
    }

    /** Replaces one top-level entry of the data (e.g. "update") with the given JSON until the next reset(). */
    public static void setData(String key, String json) {
        try {
            call("data?key=" + key + "&value=" + URLEncoder.encode(json, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets sessions, codes, tpwd codes and short URLs and reloads the data file (users registered since go). */
    public static void reset() {
        call("reset");
    }

    private static String call(String what) {
        start();
        try {
            URLConnection connection = new URL(ADMIN + what).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DIR, "server-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- requests

    /** One request: its path key, parameters, the signed-in user and what goes back. */
    private static final class Req {
        final HttpExchange ex;
        final Map<String, String> params;
        JsonObject user;
        int status = 200;
        String cookie;

        Req(HttpExchange ex, Map<String, String> params) {
            this.ex = ex;
            this.params = params;
        }

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req(ex, params(ex));
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/app/download/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path));
            } else if (path.startsWith("/__stub/")) {
                send(ex, 200, "text/plain; charset=utf-8", admin(path.substring(8), r).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/s/")) {
                String target;
                synchronized (this) {
                    target = shortUrls.get(path.substring(3));
                }
                if (target == null) {
                    send(ex, 404, "text/plain", "no such short URL".getBytes(StandardCharsets.UTF_8));
                } else {
                    ex.getResponseHeaders().set("Location", target);
                    send(ex, 302, "text/plain", new byte[0]);
                }
            } else if (path.startsWith("/api/") || path.startsWith("/app/")) {
                JsonObject out;
                synchronized (this) {
                    out = api(path.substring(1).replaceFirst("^api/", ""), r);
                    StringBuilder q = new StringBuilder();
                    for (Map.Entry<String, String> e : new TreeMap<>(r.params).entrySet()) q.append(q.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                    requests.computeIfAbsent(path.substring(1).replaceFirst("^api/", ""), k -> new ArrayList<>()).add(q.toString());
                }
                if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
                send(ex, r.status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonArray page = data.getAsJsonObject("pages").getAsJsonArray(path);
                String html = page == null ? "<html><body><h1>404</h1>" + path + "</body></html>"
                        : "<html><head><meta charset=\"utf-8\"><title>" + page.get(0).getAsString() + "</title></head><body><h1>"
                        + page.get(0).getAsString() + "</h1><p>" + page.get(1).getAsString() + "</p></body></html>";
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String admin(String what, Req r) throws IOException {
        if (what.equals("requests")) {
            StringBuilder out = new StringBuilder();
            for (String q : requests.getOrDefault(r.get("key"), new ArrayList<>())) out.append('?').append(q).append('\n');
            return out.toString();
        }
        if (what.equals("data")) {
            data.add(r.get("key"), JsonParser.parseString(r.get("value")));
            return "ok";
        }
        if (what.equals("verify_code")) {
            String code = lastCodes.get(r.get("phone"));
            return code == null ? "" : code;
        }
        if (what.equals("reset")) {
            codes.clear();
            lastCodes.clear();
            sessions.clear();
            tpwds.clear();
            shortUrls.clear();
            requests.clear();
            load();
            return "ok";
        }
        return "";
    }

    private JsonObject api(String key, Req r) throws Exception {
        switch (key) {
            // accounts
            case "passport/login_verify_code": return verifyCode(r, true);
            case "passport/reg_verify_code": return verifyCode(r, false);
            case "passport/login": return login(r);
            case "passport/register": return register(r);
            case "passport/logout": return logout(r);
            // deals
            case "operation/v1/category": return with(ok(null), "category", data.get("categories"));
            case "operation/v1/category/baokuan": return hotCategories();
            case "operation/v1/index/banner": return banners(r);
            case "items/list/v1/dealsv": return page(r, deals(d -> inCategory(d, r.get("channel"))), 20);
            case "optemplate/v1/rexiao": return page(r, deals(d -> inCategory(d, r.get("category_id"))), 20);
            case "optemplate/v1/coupons": return page(r, deals(d -> !str(d, "coupon_price").isEmpty()
                    && (category(r.get("channel")) == null || inCategory(d, r.get("channel"))) && matches(d, r.get("q"))), 20);
            case "optemplate/v1/brand_coupons": return with(page(r, deals(d -> d.has("brand")), 20), "meta.pic", data.get("brand_pic"));
            case "optemplate/v1/topic": return topic(r);
            case "search/v1/search": return page(r, deals(d -> matches(d, r.get("q"))
                    && (!"true".equals(r.get("is_tmall")) || d.get("user_type").getAsInt() == 1)), 20);
            case "search/v1/suggest": return suggest(r.get("q"));
            case "search/v1/search_key": return searchKey(r);
            case "items/list/v1/detail": return detail(r);
            case "items/list/v1/tbkpid": return tbkPid(r);
            case "operation/v1/item_material": return materials(r);
            // sharing
            case "proxy/v1/tpwd": return tpwd(r);
            case "operation/v1/short_url": return shortUrl(r);
            case "operation/v1/share_info": return merge(ok(null), data.getAsJsonObject("share_info"));
            case "operation/v1/shareconfig": return shareConfig(r);
            // app
            case "operation/v1/no_proxy_info": return ok(data.get("pitch"));
            case "app/video/list": return ok(data.get("videos"));
            case "app/upgradeinfo/view": return ok(data.get("update"));
            case "app/push/upload": return pushUpload(r);
            default:
        }
        if (!key.startsWith("proxy/v1/")) return status(r, 404, "no such path: " + key);
        // the signed-in user's own requests
        r.user = session(r);
        if (r.user == null) return status(r, 401, "请先登录");
        switch (key) {
            case "proxy/v1/income": return income(r.user);
            case "proxy/v1/user_center": return userCenter(r.user);
            case "proxy/v1/my_order": return orders(r);
            case "proxy/v1/my_partner": return team(r, true);
            case "proxy/v1/my_vip": return team(r, false);
            case "proxy/v1/settlement_income": return bill(r.user);
            case "proxy/v1/history_income": return history(r);
            case "proxy/v1/my_contact": return ok(data.get("contact"));
            case "proxy/v1/set_zfb_account": return payoutAccount(r);
            case "proxy/v1/apply_proxy": return apply(r);
            default: return status(r, 404, "no such path: " + key);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject verifyCode(Req r, boolean login) {
        String phone = r.get("mobile");
        String error = checkPhone(r);
        if (error == null && login && user(phone) == null) error = "该手机号未注册，请先注册";
        if (error == null && !login && user(phone) != null) error = "该手机号已注册，请直接登录";
        JsonObject results = new JsonObject();
        if (error != null) {
            results.addProperty("title", error);
            return with(fail(error), "results", results);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[stub-server] SMS to " + phone + ": verify code " + code);
        results.addProperty("title", "验证码已发送至" + mask(phone));
        return ok(results);
    }

    private String checkPhone(Req r) {
        if (!r.get("mobile").matches("1\\d{10}")) return "手机号格式不正确";
        if (!signature(r.get("mobile")).equalsIgnoreCase(r.get("signature"))) return "签名错误";
        return null;
    }

    /** The app signs the phone as upper-case MD5(app key + "mobile" + phone + app secret). */
    private String signature(String phone) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((str(data, "app_key") + "mobile" + phone
                    + str(data, "app_secret")).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean takeCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private JsonObject login(Req r) {
        String phone = r.get("mobile");
        String error = checkPhone(r);
        JsonObject u = user(phone);
        if (error == null && u == null) error = "该手机号未注册，请先注册";
        if (error == null && !takeCode(phone, r.get("code"))) error = "验证码错误";
        return error != null ? fail(error) : signIn(r, u, "登录成功");
    }

    private JsonObject register(Req r) {
        String phone = r.get("mobile");
        String error = checkPhone(r);
        JsonObject inviter = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "invite_code").equalsIgnoreCase(r.get("invite_code"))) inviter = e.getAsJsonObject();
        }
        if (error == null && user(phone) != null) error = "该手机号已注册，请直接登录";
        if (error == null && inviter == null) error = "邀请码无效";
        if (error == null && !takeCode(phone, r.get("code"))) error = "验证码错误";
        if (error != null) return fail(error);
        JsonArray users = data.getAsJsonArray("users");
        int id = 0;
        for (JsonElement e : users) id = Math.max(id, Integer.parseInt(str(e.getAsJsonObject(), "user_id")));
        id++;
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(id));
        u.addProperty("phone", phone);
        u.addProperty("nickname", "用户" + phone.substring(7));
        u.addProperty("invite_code", token("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6));
        u.addProperty("pid", "mm_" + id + "_" + (2000 + id % 1000) + "_" + (3000 + id % 1000));
        u.addProperty("partner", false);
        u.addProperty("inviter", str(inviter, "user_id"));
        u.addProperty("joined_days_ago", 0);
        u.addProperty("channel", r.get("channel"));
        u.add("orders", new JsonArray());
        users.add(u);
        return signIn(r, u, "注册成功");
    }

    private JsonObject signIn(Req r, JsonObject u, String msg) {
        String sid = token("abcdefghijklmnopqrstuvwxyz0123456789", 32);
        sessions.put(sid, str(u, "user_id"));
        r.cookie = "sid=" + sid + "; Path=/; HttpOnly";
        boolean partner = u.get("partner").getAsBoolean();
        JsonObject user = new JsonObject();
        for (String k : new String[]{"user_id", "nickname", "phone", "invite_code", "pid"}) user.add(k, u.get(k));
        user.addProperty("is_proxy", partner ? 1 : 0);
        user.addProperty("user_role", partner ? "0" : "1");
        user.addProperty("invite_url", str(data, "invite_url"));
        user.addProperty("avatar", fill(str(data, "avatar"), u));
        JsonObject results = new JsonObject();
        results.add("user", user);
        JsonObject out = ok(results);
        out.getAsJsonObject("meta").addProperty("msg", msg);
        return out;
    }

    private JsonObject logout(Req r) {
        String sid = cookie(r);
        if (sid != null) sessions.remove(sid);
        r.cookie = "sid=; Path=/; Max-Age=0";
        JsonObject out = ok(null);
        out.getAsJsonObject("meta").addProperty("msg", "已退出登录");
        return out;
    }

    private String cookie(Req r) {
        List<String> headers = r.ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String part : h.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sid") && sessions.containsKey(kv[1])) return kv[1];
            }
        }
        return null;
    }

    private JsonObject session(Req r) {
        String sid = cookie(r);
        if (sid == null) return null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "user_id").equals(sessions.get(sid))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject user(String phone) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "phone").equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject payoutAccount(Req r) {
        if (r.get("account_no").isEmpty() || r.get("name").isEmpty()) return fail("请填写提现账户和姓名");
        if (!takeCode(str(r.user, "phone"), r.get("code"))) return fail("验证码错误");
        JsonObject account = new JsonObject();
        account.addProperty("account_no", r.get("account_no"));
        account.addProperty("name", r.get("name"));
        r.user.add("account", account);
        return ok(title("提现账户设置成功"));
    }

    private JsonObject apply(Req r) {
        if (r.user.get("partner").getAsBoolean()) return fail("你已经是合伙人了");
        if (r.user.has("application")) return fail("你的申请已提交，请耐心等待审核");
        JsonObject application = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) application.addProperty(e.getKey(), e.getValue());
        application.addProperty("date", LocalDate.now().toString());
        r.user.add("application", application);
        return ok(title("申请已提交，我们会在3个工作日内审核"));
    }

    // ---------------------------------------------------------------- deals

    private List<JsonObject> deals(Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("deals")) {
            if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject deal(String numIid) {
        List<JsonObject> found = deals(d -> str(d, "num_iid").equals(numIid));
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject category(String id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "category_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean inCategory(JsonObject d, String id) {
        return id.isEmpty() || id.equals("zonghe") || str(d, "category_id").equals(id);
    }

    /** Every word of q appears in the deal's title, description, brand or category name. */
    private boolean matches(JsonObject d, String q) {
        JsonObject category = category(str(d, "category_id"));
        String text = (str(d, "title") + " " + str(d, "item_description") + " " + str(d, "brand") + " "
                + (category == null ? "" : str(category, "title"))).toLowerCase();
        for (String word : q.toLowerCase().split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    /** A page of deals in the order sort asks for, each with its route in the app. */
    private JsonObject page(Req r, List<JsonObject> list, int defaultSize) {
        Comparator<JsonObject> order = null;
        switch (r.get("sort")) {
            case "sales_desc": order = Comparator.comparingDouble(d -> -num(d, "volume")); break;
            case "commission_desc": order = Comparator.comparingDouble(d -> -num(d, "zhuan_price")); break;
            case "price_asc": order = Comparator.comparingDouble(d -> num(d, "use_quan_price")); break;
            case "price_desc": order = Comparator.comparingDouble(d -> -num(d, "use_quan_price")); break;
            default:
        }
        if (order != null) list.sort(order);
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject d : list) {
            JsonObject o = d.deepCopy();
            o.addProperty("url", fill(str(data, "deal_link"), d));
            shown.add(o);
        }
        return paged(r, shown, defaultSize);
    }

    private JsonObject paged(Req r, List<? extends JsonElement> list, int defaultSize) {
        int size = Math.max(1, r.num("page_size", defaultSize));
        int no = Math.max(1, r.num("page_no", 1));
        JsonArray results = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(list.size(), no * size); i++) results.add(list.get(i));
        JsonObject out = ok(results);
        JsonObject meta = out.getAsJsonObject("meta");
        meta.addProperty("has_next", no * size < list.size());
        meta.addProperty("count", list.size());
        meta.addProperty("page_no", no);
        meta.addProperty("page_size", size);
        return out;
    }

    private JsonObject hotCategories() {
        JsonArray results = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "category_id").equals("zonghe")) continue;
            JsonObject category = new JsonObject();
            category.add("category_id", e.getAsJsonObject().get("category_id"));
            category.add("category_name", e.getAsJsonObject().get("title"));
            results.add(category);
        }
        return ok(results);
    }

    /** Banners of a page key or category (page, category_id); all of them when none is named. */
    private JsonObject banners(Req r) {
        JsonArray results = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            boolean named = false;
            boolean match = false;
            for (String k : new String[]{"page", "category_id"}) {
                if (r.get(k).isEmpty()) continue;
                named = true;
                for (JsonElement page : e.getAsJsonObject().getAsJsonArray("pages")) {
                    match |= page.getAsString().equals(r.get(k)) || (r.get(k).equals("zonghe") && page.getAsString().equals("home"));
                }
            }
            if (!named || match) results.add(e);
        }
        return ok(results);
    }

    private JsonObject topic(Req r) {
        JsonObject topic = data.getAsJsonObject("topics").getAsJsonObject(r.get("topic"));
        if (topic == null) return with(with(fail("专题不存在"), "results", new JsonArray()), "meta.has_next", false);
        JsonObject out = page(r, deals(d -> (!topic.has("max_price") || num(d, "use_quan_price") <= num(topic, "max_price"))
                && (!topic.has("min_coupon") || num(d, "coupon_price") >= num(topic, "min_coupon"))
                && (!topic.has("tmall") || d.get("user_type").getAsInt() == 1)), 20);
        out.getAsJsonObject("meta").add("pic", topic.get("pic"));
        out.getAsJsonObject("meta").add("share_url", topic.get("share_url"));
        out.getAsJsonObject("meta").add("title", topic.get("title"));
        return out;
    }

    /** Keywords that start with q, then deal titles that do. */
    private JsonObject suggest(String q) {
        JsonArray results = new JsonArray();
        if (!q.isEmpty()) {
            List<String> words = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("keywords")) words.add(e.getAsString());
            for (JsonObject d : deals(d -> true)) words.add(str(d, "title"));
            for (String w : words) {
                if (w.toLowerCase().startsWith(q.toLowerCase()) && results.size() < 10 && !results.contains(new JsonPrimitive(w))) results.add(w);
            }
        }
        return ok(results);
    }

    /** The keyword in a copied text: a deal named by its id, else the longest deal title or keyword in it. */
    private JsonObject searchKey(Req r) {
        String text = r.get("").toLowerCase();
        String keyword = "";
        Matcher m = Pattern.compile("(?:num_iid|id)=(\\d+)").matcher(text);
        if (m.find() && deal(m.group(1)) != null) keyword = str(deal(m.group(1)), "title");
        List<String> titles = new ArrayList<>();
        for (JsonObject d : deals(d -> true)) titles.add(str(d, "title"));
        List<String> keywords = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("keywords")) keywords.add(e.getAsString());
        for (List<String> words : Arrays.asList(titles, keywords)) {
            if (!keyword.isEmpty()) break;
            for (String w : words) if (text.contains(w.toLowerCase()) && w.length() > keyword.length()) keyword = w;
        }
        JsonObject results = new JsonObject();
        results.addProperty("keyword", keyword);
        return ok(results);
    }

    private JsonObject detail(Req r) {
        JsonObject d = deal(r.get("num_iid"));
        if (d == null) return fail("商品不存在或已下架");
        JsonObject o = d.deepCopy();
        JsonObject texts = data.getAsJsonObject("detail");
        boolean coupon = !str(d, "coupon_price").isEmpty();
        o.addProperty("url", fill(str(data, "deal_link"), d));
        o.addProperty("material_desc", fill(str(data, "material_text"), d));
        o.addProperty("coupon_info", coupon ? fill(str(texts, "coupon_info"), d) : "");
        o.addProperty("jump_type", coupon ? 1 : 0);
        o.add("buy", title("button_title", fill(str(texts, coupon ? "buy" : "buy_no_coupon"), d)));
        o.add("share", title("button_title", fill(str(texts, "share"), d)));
        return ok(o);
    }

    private String couponLink(JsonObject d, String adId) {
        return fill(str(data, "coupon_link"), d).replace("{ad_id}", adId);
    }

    private JsonObject tbkPid(Req r) {
        JsonObject d = deal(r.get("item_id"));
        if (d == null) return fail("商品不存在或已下架");
        return ok(title("coupon_click_url", couponLink(d, r.get("ad_id"))));
    }

    private JsonObject materials(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : deals(d -> d.has("reason"))) {
            JsonObject material = new JsonObject();
            for (String k : new String[]{"num_iid", "title", "pic_url", "zk_final_price", "use_quan_price", "zhuan_price"}) material.add(k, d.get(k));
            material.add("recommend_reason", d.get("reason"));
            material.addProperty("desc", fill(str(data, "material_text"), d));
            material.addProperty("material_desc", fill(str(data, "material_text"), d));
            material.add("image", d.get("small_images"));
            material.addProperty("url", fill(str(data, "deal_link"), d));
            list.add(material);
        }
        JsonObject out = paged(r, list, 20);
        out.add("item_material", out.remove("results"));
        return out;
    }

    // ---------------------------------------------------------------- sharing

    /** A tpwd code made once for the deal's coupon link (with the signed-in user's ad zone) and kept. */
    private JsonObject tpwd(Req r) {
        JsonObject d = deal(r.get("num_iid"));
        if (d == null) return fail("商品不存在或已下架");
        JsonObject u = session(r);
        String[] pid = u == null ? new String[0] : str(u, "pid").split("_");
        String link = couponLink(d, pid.length > 3 ? pid[3] : "");
        String code = tpwds.computeIfAbsent(link, k -> "￥" + token("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", 11) + "￥");
        JsonObject out = ok(null);
        out.addProperty("results", code);
        return out;
    }

    /** A short URL made once for the link given; /s/{code} redirects to it. */
    private JsonObject shortUrl(Req r) {
        String url = r.get("url");
        if (url.isEmpty()) return fail("缺少url参数");
        String code = null;
        for (Map.Entry<String, String> e : shortUrls.entrySet()) if (e.getValue().equals(url)) code = e.getKey();
        if (code == null) {
            do code = token("abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6); while (shortUrls.containsKey(code));
            shortUrls.put(code, url);
        }
        return ok(title("url", str(data, "short_base") + code));
    }

    private JsonObject shareConfig(Req r) {
        JsonObject config = data.getAsJsonObject("share_config").getAsJsonObject(r.get("type"));
        if (config == null) return fail("不支持的分享类型: " + r.get("type"));
        return with(ok(null), "share", config);
    }

    private JsonObject pushUpload(Req r) {
        System.out.println("[stub-server] push device info: " + (r.params.containsKey("_body") ? r.params.get("_body") : gson.toJson(r.params)));
        return ok(null);
    }

    // ---------------------------------------------------------------- the signed-in user's income

    private List<JsonObject> invitees(JsonObject u, boolean partners) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "inviter").equals(str(u, "user_id")) && o.get("partner").getAsBoolean() == partners) out.add(o);
        }
        out.sort(Comparator.comparingDouble(o -> num(o, "joined_days_ago")));
        return out;
    }

    private static LocalDate date(JsonObject order) {
        return LocalDate.now().minusDays(order.get("days_ago").getAsLong());
    }

    private static String money(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private List<JsonObject> orderList(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("orders")) out.add(e.getAsJsonObject());
        out.sort(Comparator.comparingDouble(o -> num(o, "days_ago")));
        return out;
    }

    /** Received orders settle on the 25th of the month after; month -> commission, newest first. */
    private Map<YearMonth, Double> settlements(JsonObject u) {
        Map<YearMonth, Double> out = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject o : orderList(u)) {
            YearMonth month = YearMonth.from(date(o));
            if (o.get("state").getAsInt() == 2 && month.isBefore(YearMonth.now())) out.merge(month, num(o, "commission"), Double::sum);
        }
        return out;
    }

    private static boolean settled(YearMonth month) {
        return !month.plusMonths(1).atDay(25).isAfter(LocalDate.now());
    }

    /** The figures that the income page's cells and rows name in the data. */
    private Map<String, String> figures(JsonObject u) {
        double grand = 0, today = 0, month = 0, settled = 0;
        int todayOrders = 0, monthOrders = 0;
        for (JsonObject o : orderList(u)) {
            if (o.get("state").getAsInt() == 3) continue;
            double commission = num(o, "commission");
            grand += commission;
            if (date(o).equals(LocalDate.now())) { today += commission; todayOrders++; }
            if (YearMonth.from(date(o)).equals(YearMonth.now())) { month += commission; monthOrders++; }
        }
        for (Map.Entry<YearMonth, Double> e : settlements(u).entrySet()) if (settled(e.getKey())) settled += e.getValue();
        Map<String, String> figures = new HashMap<>();
        figures.put("grand_total", money(grand));
        figures.put("today_total", money(today));
        figures.put("month_total", money(month));
        figures.put("month_income", "¥" + money(month));
        figures.put("today_orders", todayOrders + "单");
        figures.put("month_orders", monthOrders + "单");
        figures.put("orders", u.getAsJsonArray("orders").size() + "单");
        figures.put("settled", "¥" + money(settled));
        figures.put("unsettled", "¥" + money(grand - settled));
        figures.put("partners", invitees(u, true).size() + "位");
        figures.put("friends", invitees(u, false).size() + "位");
        JsonObject account = u.getAsJsonObject("account");
        figures.put("account", account == null ? "未设置" : mask(str(account, "account_no")) + " " + str(account, "name"));
        return figures;
    }

    private JsonObject income(JsonObject u) {
        boolean partner = u.get("partner").getAsBoolean();
        JsonObject results;
        if (partner) {
            Map<String, String> figures = figures(u);
            JsonObject in = data.getAsJsonObject("income");
            results = new JsonObject();
            results.addProperty("identity", str(in, "identity"));
            for (String k : new String[]{"grand_total", "today_total", "month_total"}) results.addProperty(k, figures.get(k));
            results.add("rule", in.get("rule"));
            results.add("commissions", figuresIn(in.getAsJsonArray("commissions"), figures));
            JsonArray sections = new JsonArray();
            for (JsonElement s : in.getAsJsonArray("sections")) sections.add(figuresIn(s.getAsJsonArray(), figures));
            results.add("sections", sections);
        } else {
            results = data.getAsJsonObject("pitch").deepCopy();
            if (u.has("application")) results.addProperty("title", "你的申请已提交，正在审核");
        }
        return with(ok(results), "meta.is_partner", partner);
    }

    private JsonArray figuresIn(JsonArray items, Map<String, String> figures) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (figures.containsKey(str(o, "value"))) o.addProperty("value", figures.get(str(o, "value")));
            if (o.has("url")) o.addProperty("url", str(o, "url").replace("{month}", YearMonth.now().toString()));
            out.add(o);
        }
        return out;
    }

    private JsonObject userCenter(JsonObject u) {
        JsonArray sections = new JsonArray();
        for (JsonElement s : data.getAsJsonObject("user_center").getAsJsonArray(u.get("partner").getAsBoolean() ? "partner" : "member")) {
            sections.add(figuresIn(s.getAsJsonArray(), new HashMap<>()));
        }
        JsonObject results = new JsonObject();
        results.add("sections", sections);
        return ok(results);
    }

    private JsonObject orders(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orderList(r.user)) {
            if (!r.get("state").isEmpty() && !str(o, "state").equals(r.get("state"))) continue;
            JsonObject d = deal(str(o, "num_iid"));
            JsonObject item = new JsonObject();
            item.add("order_id", o.get("order_id"));
            item.addProperty("order_date", date(o) + " " + str(o, "time"));
            item.addProperty("title", d == null ? "" : str(d, "title"));
            item.addProperty("order_pic", d == null ? "" : str(d, "pic_url"));
            item.add("num_iid", o.get("num_iid"));
            item.add("payments", o.get("payments"));
            item.add("commission", o.get("commission"));
            item.add("order_state", data.getAsJsonObject("order_states").get(str(o, "state")));
            item.add("income_source", o.get("source"));
            list.add(item);
        }
        return paged(r, list, 20);
    }

    private JsonObject team(Req r, boolean partners) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : invitees(r.user, partners)) {
            JsonObject item = new JsonObject();
            item.add("title", o.get("nickname"));
            item.addProperty("date_info", LocalDate.now().minusDays(o.get("joined_days_ago").getAsLong()) + " 加入");
            item.addProperty("avatar", fill(str(data, "avatar"), o));
            list.add(item);
        }
        return paged(r, list, 20);
    }

    private JsonObject bill(JsonObject u) {
        JsonArray results = new JsonArray();
        for (Map.Entry<YearMonth, Double> e : settlements(u).entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("date", e.getKey().plusMonths(1).atDay(25).toString());
            item.addProperty("month_total", e.getKey().getYear() + "年" + String.format("%02d", e.getKey().getMonthValue()) + "月");
            item.addProperty("price", "¥" + money(e.getValue()));
            item.addProperty("state", settled(e.getKey()) ? "已结算" : "待结算");
            results.add(item);
        }
        JsonObject account = u.getAsJsonObject("account");
        JsonObject row = new JsonObject();
        row.addProperty("url", "m.shop.example/income/account");
        row.addProperty("title", account == null ? "设置提现账户" : "提现账户：" + figures(u).get("account"));
        JsonObject out = ok(results);
        out.getAsJsonObject("meta").add("account", row);
        out.getAsJsonObject("meta").add("title", data.get("bill_header"));
        return out;
    }

    private JsonObject history(Req r) {
        Map<YearMonth, List<JsonObject>> months = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject o : orderList(r.user)) months.computeIfAbsent(YearMonth.from(date(o)), k -> new ArrayList<>()).add(o);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<YearMonth, List<JsonObject>> e : months.entrySet()) {
            double paid = 0, earned = 0;
            int cancelled = 0;
            for (JsonObject o : e.getValue()) {
                if (o.get("state").getAsInt() == 3) { cancelled++; continue; }
                paid += num(o, "payments");
                earned += num(o, "commission");
            }
            Map<String, String> cells = new LinkedHashMap<>();
            cells.put("订单", e.getValue().size() + "笔");
            cells.put("付款金额", "¥" + money(paid));
            cells.put("预估收益", "¥" + money(earned));
            cells.put("已取消", cancelled + "笔");
            JsonArray commissions = new JsonArray();
            for (Map.Entry<String, String> c : cells.entrySet()) {
                JsonObject cell = title("label", c.getKey());
                cell.addProperty("value", c.getValue());
                commissions.add(cell);
            }
            JsonObject item = title("label", e.getKey().getYear() + "年" + String.format("%02d", e.getKey().getMonthValue()) + "月");
            item.addProperty("value", "¥" + money(earned));
            item.add("commissions", commissions);
            list.add(item);
        }
        return paged(r, list, data.get("history_page_size").getAsInt());
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject ok(JsonElement results) {
        JsonObject out = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 0);
        meta.addProperty("msg", "ok");
        out.add("meta", meta);
        if (results != null) out.add("results", results);
        return out;
    }

    private static JsonObject fail(String msg) {
        JsonObject out = ok(null);
        out.getAsJsonObject("meta").addProperty("code", 1);
        out.getAsJsonObject("meta").addProperty("msg", msg);
        return out;
    }

    private static JsonObject status(Req r, int status, String msg) {
        r.status = status;
        JsonObject out = fail(msg);
        out.getAsJsonObject("meta").addProperty("code", status);
        return out;
    }

    private static JsonObject title(String text) {
        return title("title", text);
    }

    private static JsonObject title(String key, String text) {
        JsonObject o = new JsonObject();
        o.addProperty(key, text);
        return o;
    }

    /** Sets key (or "meta.key") on out. */
    private JsonObject with(JsonObject out, String key, Object value) {
        JsonObject target = key.startsWith("meta.") ? out.getAsJsonObject("meta") : out;
        target.add(key.replaceFirst("^meta\\.", ""), gson.toJsonTree(value));
        return out;
    }

    private static JsonObject merge(JsonObject out, JsonObject more) {
        for (Map.Entry<String, JsonElement> e : more.entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Replaces each {field} in text with that field of o. */
    private static String fill(String text, JsonObject o) {
        Matcher m = FIELD.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(o.has(m.group(1)) ? str(o, m.group(1)) : m.group()));
        m.appendTail(sb);
        return sb.toString();
    }

    private static String mask(String s) {
        return s.length() < 7 ? s : s.substring(0, 3) + "****" + s.substring(s.length() - 4);
    }

    private String token(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    // ---------------------------------------------------------------- HTTP helpers

    /** Query parameters and a form or JSON body; a body of any other kind is kept as "_body". */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.isEmpty()) return params;
        if (type.contains("json") || body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } catch (RuntimeException e) {
                // not an object: kept whole below
            }
            params.put("_body", body);
        } else if (type.contains("x-www-form-urlencoded") || body.contains("=")) {
            form(body, params);
        } else {
            params.put("_body", body);
        }
        return params;
    }

    private static void form(String raw, Map<String, String> params) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain picture: its colour from its name, its size from a "_WxH" suffix (240x240 without one). */
    private static byte[] png(String name) throws IOException {
        int w = 240, h = 240;
        Matcher m = SIZE.matcher(name);
        if (m.find()) {
            w = Math.min(1600, Math.max(1, Integer.parseInt(m.group(1))));
            h = Math.min(1600, Math.max(1, Integer.parseInt(m.group(2))));
        }
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The update's download: a package-shaped archive that names the version; it is not an installable APK. */
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("stand-in update package " + URLEncoder.encode(path, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
