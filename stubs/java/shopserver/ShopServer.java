/*
 * Stand-in for the shop's server: a small working shop on 127.0.0.1 (JDK HttpServer + Gson, in
 * memory) serving every endpoint of the app's ApiInterface with JSON shaped by the app's model
 * classes (Api.java), plus its own images (/images/<name>.png, solid colours), uploads
 * (/uploads/<name>) and the update APK (/apk/<name>, a few bytes, not a signed APK).
 *
 * Each start() loads a fresh state from /shopserver/seed.json ("{BASE}" there becomes baseUrl()):
 * users (13800000001 / 123456 with coins, addresses, favourites, a cart with one line out of
 * stock, coin log and orders in every state; 13800000002 / 123456 with 50 coins and nothing else),
 * the version answer, a few provinces with cities and districts, categories, the home page, goods
 * with and without specs, exchange goods (priced in you_money coins) and replies with pictures.
 * Every answer is HTTP 200 with "status" ("200" success, "400" refused, "410000" not logged in)
 * and "msg". The token from /api/login comes back in the "Authori-zation" header.
 *
 * Order states (status / paid / refund_status): unpaid 0/0 (pay_type "offline": awaits the shop's
 * confirmation), paid not shipped 0/1, shipped 1, received - to evaluate 2, done 3 (all lines
 * evaluated), cancelled 4, after-sale 1 (applied) / 2 (finished). Only seed data or a shop-side
 * step below makes an order paid by WeChat, Alipay or offline (markPaid), shipped (shipOrder) or
 * its after-sale finished (finishRefund); the app reaches the other states itself.
 *
 * Tests may call: start/stop/port/baseUrl, setVersion, markPaid, shipOrder, finishRefund,
 * setYouMoney, tokenFor (log a user in without the login screen) and lastOrderId.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mall.yougou.trade.model.BaseResp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ShopServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private Store store;
    private Api api;

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Binds 127.0.0.1:port (0 = a free port) and serves a fresh state loaded from the seed. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/seed.json")) {
            String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{BASE}", server.baseUrl())
                    .replace("{BASE_ENCODED}", java.net.URLEncoder.encode(server.baseUrl(), StandardCharsets.UTF_8)); // a link inside a query
            server.store = server.gson.fromJson(seed, Store.class);
        }
        server.store.init(server.baseUrl());
        server.api = new Api(server.store, server.baseUrl());
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- shop-side steps for tests

    /** The answer of /api/version (the app offers an update for a version above its own, 1.0). */
    public synchronized void setVersion(String version, int forceUpdate) {
        store.version.version = version;
        store.version.force_update = forceUpdate;
    }

    /** The payment's notification: WeChat / Alipay paid, or the shop confirmed an offline transfer. */
    public synchronized void markPaid(String orderId, String payType) {
        Store.Order o = orderOf(orderId);
        o.paid = 1;
        o.pay_type = payType;
        o.pay_time = System.currentTimeMillis();
    }

    /** The shop ships a paid order. */
    public synchronized void shipOrder(String orderId) {
        orderOf(orderId).status = 1;
    }

    /** The shop finishes an after-sale request with its answer. */
    public synchronized void finishRefund(String orderId, String result) {
        Store.Order o = orderOf(orderId);
        o.refund_status = 2;
        o.refund_reason = result;
    }

    public synchronized void setYouMoney(String phone, int coins) {
        store.userByPhone(phone).you_money = coins;
    }

    /** Logs the user in as /api/login would and returns the token for "Authori-zation". */
    public synchronized String tokenFor(String phone) {
        return api.token(store.userByPhone(phone));
    }

    /** The newest order of the user, or null. */
    public synchronized String lastOrderId(String phone) {
        String uid = store.userByPhone(phone).uid;
        Store.Order last = null;
        for (Store.Order o : store.orders) {
            if (o.uid.equals(uid) && (last == null || o.add_time > last.add_time)) last = o;
        }
        return last == null ? null : last.order_id;
    }

    private Store.Order orderOf(String orderId) {
        Store.Order o = store.order(null, orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        return o;
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/images/") && name.endsWith(".png")) {
                send(ex, 200, "image/png", png(name.substring(0, name.length() - 4)));
            } else if (path.startsWith("/uploads/") && uploaded(name) != null) {
                send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", uploaded(name));
            } else if (path.equals("/apk/" + store.apk)) {
                send(ex, 200, "application/vnd.android.package-archive", "PK stand-in update package, not a signed APK\n".getBytes(StandardCharsets.UTF_8));
            } else {
                Api.Route route = api.routes.get(path);
                BaseResp resp = route == null ? error("404", "not found: " + path) : call(route, request(ex, body));
                send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", gson.toJson(resp).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(error("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] uploaded(String name) {
        return store.uploads.get(name);
    }

    private synchronized BaseResp call(Api.Route route, Api.Req r) {
        r.user = store.user(store.tokens.getOrDefault(r.p.remove("__token"), ""));
        if (route.login && r.user == null) return error("410000", "请先登录");
        try {
            return route.h.handle(r);
        } catch (Api.Fail f) {
            return error(f.status, f.getMessage());
        }
    }

    private static BaseResp error(String status, String msg) {
        BaseResp r = new BaseResp();
        r.status = status;
        r.msg = msg;
        return r;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Api.Req request(HttpExchange ex, byte[] body) {
        Api.Req r = new Api.Req();
        String token = ex.getRequestHeaders().getFirst("Authori-zation");
        r.p.put("__token", token == null ? "" : token);
        decode(ex.getRequestURI().getRawQuery(), r.p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decode(text, r.p);
        } else if (type.startsWith("application/json") && !text.isEmpty()) {
            r.json = new Gson().fromJson(text, JsonObject.class);
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
            }
        } else if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        }
        return r;
    }

    /** Decodes a=1&b=2 into the map; a repeated key (ids[]=1&ids[]=2) keeps its values joined by ",". */
    private static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.merge(k, v, (a, b) -> a + "," + b);
        }
    }

    private static void multipart(byte[] body, String boundary, Api.Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : all.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2)); // drops the closing \r\n
            String field = attr(head, "name");
            if (field == null) continue;
            String fileName = attr(head, "filename");
            if (fileName != null) {
                r.fileName = fileName;
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.p.put(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    /** A solid-colour PNG: colour and size from the seed's "images" ("RRGGBB" or "RRGGBB WxH"), else from the name. */
    private synchronized byte[] png(String name) throws IOException {
        byte[] cached = pngs.get(name);
        if (cached != null) return cached;
        String spec = store.images.getOrDefault(name, String.format("%06X", (name.hashCode() & 0x7F7F7F) + 0x404040));
        String[] parts = spec.split(" ");
        int w = 200, h = 200;
        if (parts.length > 1) {
            w = Integer.parseInt(parts[1].split("x")[0]);
            h = Integer.parseInt(parts[1].split("x")[1]);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(parts[0], 16)).getRGB();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pngs.put(name, out.toByteArray());
        return out.toByteArray();
    }
}
