// Stand-in for the app's backend: a small JDK-only HTTP server. It answers the app's API calls
// (GET <url>&m=<module>&a=<action>&... and multipart POSTs) from data it keeps in memory, stores
// uploads in a temporary folder and serves them back under the WEB_ROOT_URL it hands out.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    public static final int DEFAULT_PORT = 18086;

    /** One API action: reads the request, changes the store, returns the reply object. */
    public interface Action {
        Object run(Request request) throws Exception;
    }

    /** The parameters of one call: query and form fields, and the uploaded parts by name. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> files = new HashMap<>();

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public final Store store;
    public final File uploadDir;
    /** While set, every API call is answered 503, as a backend that is down. */
    public volatile boolean down;
    private final Map<String, Action> actions = new HashMap<>();
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        uploadDir = Files.createTempDirectory("xndy-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/files/");
        http.createContext("/api/", this::handleApi);
        http.createContext("/files/", this::handleFile);
        CommonActions.register(this);
        ChatActions.register(this);
        MessageActions.register(this);
        ProfileActions.register(this);
        new UseractActions(this);
        new MoneyActions(this);
        new MainActions(this);
        SettingsActions.register(this);
        AccountActions.register(this);
    }

    public void on(String module, String action, Action handler) {
        actions.put(module + "/" + action, handler);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Wraps a result in the app's success reply. */
    public static Map<String, Object> ok(Object result) {
        Map<String, Object> reply = code("000");
        reply.put("result", result);
        return reply;
    }

    /** One page of rows by page and pagesize: {currentpage, countpage (at least 1), list}; a page
     *  past the last has an empty list. */
    public static Map<String, Object> page(List<Map<String, Object>> rows, Request request) {
        int size = Math.max(1, request.getInt("pagesize", 10));
        int page = Math.max(1, request.getInt("page", 1));
        int from = Math.min(rows.size(), (page - 1) * size);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("currentpage", page);
        result.put("countpage", Math.max(1, (rows.size() + size - 1) / size));
        result.put("list", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size))));
        return result;
    }

    public static Map<String, Object> code(String code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        return reply;
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        if (down) {
            send(exchange, 503, new byte[0], "text/plain");
            return;
        }
        Request request = new Request();
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, request, uploadDir);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        }
        String name = request.get("m") + "/" + request.get("a");
        Action action = actions.get(name);
        Object reply;
        if (action == null) {
            reply = code("404");
        } else {
            try {
                synchronized (store) {
                    reply = action.run(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = code("999");
            }
        }
        System.out.println("[stub-server] " + name + " " + request.params + " -> " + Json.write(reply));
        send(exchange, 200, Json.write(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(uploadDir, name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = new StubServer(port);
        server.start();
        System.out.println("[stub-server] listening on http://127.0.0.1:" + server.port()
                + "/api/  uploads in " + server.uploadDir);
    }
}
