/*
 * Stand-in for the shop's server, which can't be had here: the app's six GET endpoints and the
 * splash image, served on this machine. Settings and categories come from shop-data.json beside this
 * file; devices, member sessions and push agreements are kept in memory while it runs.
 * Failures answer 200 with a "message", which is how the app's BaseModel reads them. A path in
 * {@link #failing}, which a test sets, answers 500 as a server in trouble does.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request goes through handle, which serves the splash image path, read from the init
 * settings, before it checks the failing set. It then reads or issues a session cookie, decodes
 * the query and picks the answer by path, with 404 for an unknown path. Registration keys devices
 * by uuid and overwrites their fields when a uuid repeats. Attach-member, agree/list and
 * agree/modify first look the device up by uuid and require the matching push token. Attach-member
 * links the request's session to the member from the data, which /app/init then reports as isLogin
 * on a copy of the settings. Agreements are kept per code, and a repeat replaces the old value. A
 * modify echoes the code's label from agreeLabels, or the code itself when it has none.
 */
public class ShopServer {
    private static final String SESSION = "SHOPSESSION";

    /** What the server keeps of a registered device. */
    public static class Device {
        public String pushToken;
        public String deviceVersion;
        public String deviceModel;
        public String appVersion;
        public String member;
        public final Map<String, String> agree = new ConcurrentHashMap<>();
    }

    private final HttpServer server;
    private final JsonObject data;
    private final byte[] splashImage;
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, String> sessionMembers = new ConcurrentHashMap<>();
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    public ShopServer(int port, Path dataDir) throws IOException {
        data = JsonParser.parseString(Files.readString(dataDir.resolve("shop-data.json"))).getAsJsonObject();
        splashImage = Files.readAllBytes(dataDir.resolve("splash.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The settings /app/init answers; a caller may change them while the server runs. */
    public JsonObject init() {
        return data.getAsJsonObject("init");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(init().getAsJsonObject("splash").get("imgUrl").getAsString())) {
            send(exchange, "image/png", splashImage);
            return;
        }
        if (failing.contains(path)) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        String session = session(exchange);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject answer;
        switch (path) {
            case "/app/init":
                answer = init().deepCopy();
                answer.addProperty("isLogin", sessionMembers.containsKey(session));
                break;
            case "/app/display/navigator":
                answer = new JsonObject();
                answer.add("data", data.get("navigator"));
                break;
            case "/app/device/regist":
                answer = regist(query);
                break;
            case "/app/device/attach-member":
                answer = attachMember(query, session);
                break;
            case "/app/push/agree/list":
                answer = agreeList(query);
                break;
            case "/app/push/agree/modify":
                answer = agreeModify(query);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject regist(Map<String, String> query) {
        String uuid = query.get("uuid");
        String pushToken = query.get("pushToken");
        if (isEmpty(uuid) || isEmpty(pushToken)) {
            return error("uuid and pushToken are required");
        }
        Device device = devices.computeIfAbsent(uuid, key -> new Device());
        device.pushToken = pushToken;
        device.deviceVersion = query.get("deviceVersion");
        device.deviceModel = query.get("deviceModel");
        device.appVersion = query.get("appVersion");
        return new JsonObject();
    }

    private JsonObject attachMember(Map<String, String> query, String session) {
        Device device = device(query);
        if (device == null) {
            return error("unknown device");
        }
        device.member = data.get("member").getAsString();
        sessionMembers.put(session, device.member);
        return new JsonObject();
    }

    private JsonObject agreeList(Map<String, String> query) {
        Device device = device(query);
        if (device == null) {
            return error("unknown device");
        }
        JsonObject answer = new JsonObject();
        answer.add("agree", new Gson().toJsonTree(device.agree));
        return answer;
    }

    private JsonObject agreeModify(Map<String, String> query) {
        Device device = device(query);
        String code = query.get("agreeCd");
        String agreeYn = query.get("agreeYn");
        if (device == null) {
            return error("unknown device");
        }
        if (isEmpty(code) || !("Y".equals(agreeYn) || "N".equals(agreeYn))) {
            return error("agreeCd and agreeYn (Y or N) are required");
        }
        device.agree.put(code, agreeYn);
        JsonObject agree = new JsonObject();
        agree.addProperty("mbrId", device.member == null ? "" : device.member);
        agree.addProperty("agrCd", code);
        agree.addProperty("agrYn", agreeYn);
        agree.addProperty("agrChgDt", System.currentTimeMillis());
        JsonObject labels = data.getAsJsonObject("agreeLabels");
        agree.addProperty("agrCdLabel", labels.has(code) ? labels.get(code).getAsString() : code);
        JsonObject answer = new JsonObject();
        answer.add("agree", agree);
        return answer;
    }

    /** The registered device the query names by uuid, with the push token it registered. */
    private Device device(Map<String, String> query) {
        Device device = query.get("uuid") == null ? null : devices.get(query.get("uuid"));
        if (device == null || isEmpty(query.get("pushToken")) || !query.get("pushToken").equals(device.pushToken)) {
            return null;
        }
        return device;
    }

    /** The session cookie of the request; a new one is set when the request has none. */
    private String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION)) {
                    return pair[1];
                }
            }
        }
        String session = UUID.randomUUID().toString();
        exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/");
        return session;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                String[] pair = part.split("=", 2);
                query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return answer;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
