package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which cannot be had: one HTTP server on a loopback port serving
 * the main API (index.php with d, c, m; replies {errorcode, msg, data}, 0 = success) and the
 * partner home-service API (/v1/..., signed, replies {code, msg, data}, 200 = success). Its store is
 * in memory, seeded from seed.json. Handlers are registered by "c/m" (main API) or by path prefix
 * (partner API); each area adds its own in a class like {@link AccountApi}.
 */
public class BackendServer {

    /** A handler of one endpoint: returns the reply's data, or throws {@link Fail}. */
    public interface Handler {
        JsonElement handle(Request request) throws Fail;
    }

    /** A failed request: errorcode (main API) or code (partner API) with its message. */
    public static class Fail extends Exception {
        public final int code;
        /** Data some failures carry (the main API's register/appoint names the family member). */
        public JsonElement data;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One received request: its parameters (query, form or multipart text parts), files and path. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public JsonObject json;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String key) {
            return params.get(key);
        }

        /** A parameter that must be present and not empty. */
        public String require(String key) throws Fail {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw new Fail(ERROR, "缺少参数 " + key);
            }
            return value;
        }
    }

    public static final int ERROR = 1;
    public static final int NOT_LOGGED_IN = 100;

    /** The store: the seed's collections plus what requests add. */
    public final JsonObject store;
    /** authcode -> uid */
    public final Map<String, String> authcodes = new ConcurrentHashMap<>();
    /** Files served at their paths (PNG): report code images and uploaded report photos. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every request received, in order, for tests to read. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    private final Map<String, Handler> mainApi = new HashMap<>();
    private final Map<String, Handler> openApi = new LinkedHashMap<>();
    private final HttpServer http;

    /** Starts on 127.0.0.1 at the port (0 = a free port). */
    public BackendServer(int port) throws IOException {
        store = new JsonObject();
        seed("/seed.json");
        AccountApi.register(this);
        ShopApi.register(this);
        CartApi.register(this);
        OrderApi.register(this);
        GuahaoApi.register(this);
        HealthApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Adds the tables of a seed file (a test resource from stubs/server) to the store. */
    public void seed(String resource) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(resource)) {
            JsonObject tables = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
                store.add(table.getKey(), table.getValue());
            }
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The main API's index.php URL */
    public String apiUrl() {
        return "http://127.0.0.1:" + getPort() + "/index.php";
    }

    /** The partner API's base URL */
    public String openApiUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a main-API handler under "c/m" ("c" alone when the call sends no m). */
    public void on(String cm, Handler handler) {
        mainApi.put(cm, handler);
    }

    /** Registers a partner-API handler for "GET v1/productions" and the paths under it. */
    public void onOpen(String methodAndPath, Handler handler) {
        openApi.put(methodAndPath, handler);
    }

    /** The last request received for "c/m" or a partner path, or null. */
    public Request last(String key) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                Request r = received.get(i);
                if (key.equals(routeOf(r)) || r.path.equals("/" + key)) {
                    return r;
                }
            }
        }
        return null;
    }

    public JsonArray table(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        return store.getAsJsonArray(name);
    }

    public String setting(String name) {
        return store.getAsJsonObject("settings").get(name).getAsString();
    }

    /** The logged-in user of a request that needs a login (its authcode). */
    public JsonObject user(Request request) throws Fail {
        String uid = request.get("authcode") == null ? null : authcodes.get(request.get("authcode"));
        JsonObject user = uid == null ? null : find("users", "uid", uid);
        if (user == null) {
            throw new Fail(NOT_LOGGED_IN, "请先登录");
        }
        return user;
    }

    /** The first row of a table whose field has the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String routeOf(Request r) {
        String c = r.get("c");
        String m = r.get("m");
        return c == null ? null : (m == null || m.isEmpty() ? c : c + "/" + m);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // The notice pages NoticeActivity loads (<server>/data/*.html) are plain files in stubs/server/data.
        String path = exchange.getRequestURI().getPath();
        InputStream page = path.startsWith("/data/") ? BackendServer.class.getResourceAsStream(path) : null;
        if (page != null) {
            try (InputStream in = page) {
                send(exchange, "text/html; charset=utf-8", in.readAllBytes());
            }
            return;
        }
        if (files.containsKey(path)) {
            send(exchange, "image/png", files.get(path));
            return;
        }
        JsonObject reply;
        try {
            Request request = read(exchange);
            received.add(request);
            reply = request.path.startsWith("/v1/") ? openApi(request) : mainApi(request);
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("errorcode", ERROR);
            reply.addProperty("msg", "服务器错误: " + e);
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject mainApi(Request request) {
        JsonObject reply = new JsonObject();
        Handler handler = mainApi.get(routeOf(request));
        try {
            if (!"api".equals(request.get("d")) || handler == null) {
                throw new Fail(ERROR, "未知接口 " + routeOf(request));
            }
            JsonElement data = handler.handle(request);
            reply.addProperty("errorcode", 0);
            reply.addProperty("msg", "成功");
            reply.add("data", data);
        } catch (Fail f) {
            reply.addProperty("errorcode", f.code);
            reply.addProperty("msg", f.getMessage());
            if (f.data != null) {
                reply.add("data", f.data);
            }
        }
        return reply;
    }

    private JsonObject openApi(Request request) {
        JsonObject reply = new JsonObject();
        String key = request.method + " " + request.path.substring(1);
        Handler handler = null;
        for (Map.Entry<String, Handler> e : openApi.entrySet()) {
            if (key.equals(e.getKey()) || key.startsWith(e.getKey() + "/")) {
                handler = e.getValue();
            }
        }
        try {
            if (handler == null) {
                throw new Fail(404, "未知接口 " + key);
            }
            checkSign(request);
            reply.addProperty("code", 200);
            reply.addProperty("msg", "ok");
            reply.add("data", handler.handle(request));
        } catch (Fail f) {
            reply.addProperty("code", f.code);
            reply.addProperty("msg", f.getMessage());
        }
        return reply;
    }

    /** Partner-API signature: the params but sign, sorted, k=v joined by &, plus &key=secret, MD5 upper case. */
    private void checkSign(Request request) throws Fail {
        Map<String, String> params = new HashMap<>(request.params);
        if (request.json != null) {
            for (String k : request.json.keySet()) {
                params.put(k, request.json.get(k).getAsString());
            }
        }
        String sign = params.remove("sign");
        if (!setting("open_app_id").equals(params.get("appId"))) {
            throw new Fail(401, "appId 无效");
        }
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(params.get(k));
        }
        sb.append("&key=").append(setting("open_app_secret"));
        if (!md5(sb.toString()).toUpperCase().equals(sign)) {
            throw new Fail(403, "签名错误");
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return request;
        }
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (type.startsWith("application/json")) {
            request.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            int n = headers.indexOf("name=\"");
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                request.files.put(name, bytes);
            } else {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Starts the stand-in on the given port (default 8090) until the process ends. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stand-in server on " + server.apiUrl());
    }
}
