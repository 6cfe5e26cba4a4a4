// Stand-in for the app's backend server, which is not available (see StubServer and the README).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (not available): answers every CommonApiService call
 * with the app's ApiResponse/DataResponse envelopes, and the
 * Baidu geocoder's /geocoder path for requests proxied to it (http.proxyHost/http.proxyPort).
 * Loopback only, state in memory, data files from stubs/server/data (system property stubserver.data).
 * Standalone: java -cp <classes>:gson-2.8.9.jar server.StubServer [port]  (default 18931).
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18931;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Backend backend;
    private volatile String failingCall;

    private StubServer(HttpServer http, ExecutorService executor, Backend backend) {
        this.http = http;
        this.executor = executor;
        this.backend = backend;
    }

    /** Starts a stand-in on 127.0.0.1:port (0 = any free port) with fresh state. */
    public static StubServer start(int port) throws IOException {
        Backend backend = new Backend(System.getProperty("stubserver.data", "stubs/server/data"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        StubServer server = new StubServer(http, executor, backend);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The only way an order becomes PAID; grants the product's features to the order's user. */
    public boolean markOrderPaid(String orderNo) {
        return backend.markOrderPaid(orderNo);
    }

    /** CLOSED or REFUNDED (PAID goes through markOrderPaid). */
    public boolean setOrderStatus(String orderNo, String status) {
        return backend.setOrderStatus(orderNo, status);
    }

    /** Order number of the user's most recent order, null when none. */
    public String lastOrderNo(String phone) {
        return backend.lastOrderNo(phone);
    }

    /** The SMS code last sent to the phone (as a user reads it from the log), null when none. */
    public String lastSmsCode(String phone) {
        return backend.lastSmsCode(phone);
    }

    /** Registers an account directly; false when it exists. */
    public boolean registerUser(String phone, String password) {
        return backend.registerUser(phone, password);
    }

    /** Makes both registered users friends of each other (empty remarks). */
    public boolean makeFriends(String phone, String otherPhone) {
        return backend.makeFriends(phone, otherPhone);
    }

    /** Stores a fix for the user now, as location/add does. */
    public boolean addLocation(String phone, double latitude, double longitude, String address) {
        return backend.addLocation(phone, latitude, longitude, address);
    }

    /** For tests of error paths: from now on the named call (e.g. "vip/userFeatures") answers a server error. */
    public void failCall(String name) {
        failingCall = name;
    }

    /** Recorded location/request calls: {userName, otherUserName, requestCode}. */
    public List<JsonObject> locationRequests() {
        return backend.locationRequests();
    }

    /** Recorded location/reply calls: {userName, friendUserName, requestCode, agreement}. */
    public List<JsonObject> locationReplies() {
        return backend.locationReplies();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            if ("/geocoder".equals(path)) {
                body = backend.geocode(query(exchange.getRequestURI().getRawQuery()));
            } else {
                String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                JsonObject json = request.isEmpty() ? new JsonObject() : JsonParser.parseString(request).getAsJsonObject();
                String name = path.replaceAll("^/+|/+$", "");
                body = name.equals(failingCall) ? "{\"code\":500,\"message\":\"服务器错误\"}"
                        : backend.call(name, exchange.getRequestHeaders().getFirst("token"), json);
                if (body == null) {
                    status = 404;
                    body = "{\"code\":404,\"message\":\"not found\"}";
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"code\":400,\"message\":\"bad request\"}";
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status + " " + codeOf(body));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String codeOf(String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            return json.has("code") ? "code " + json.get("code") : "status " + json.get("status");
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        System.out.println("Server stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
