// Backend replacement for the app's server (its own API, the app search, the ad server and the
// search index): an in-memory HTTP server that loads a data file at start and answers from it and
// from what clients send.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Object lock = new Object();

    private BackendServer(Store store, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentRoutes.register(this, store);
        AppWallRoutes.register(this, store);
        CommentRoutes.register(this, store);
        UserRoutes.register(this, store);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static BackendServer start(String dataFile, int port) throws IOException {
        return new BackendServer(Store.load(dataFile), port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String dataFile = args.length > 0 ? args[0] : "stubs/data/sample.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
        BackendServer backend = start(dataFile, port);
        System.out.println("backend on http://localhost:" + backend.port() + "/ data " + dataFile);
    }

    interface Handler {
        Reply handle(Request request);
    }

    /** In paths {} stands for a number, {s} for any one segment; a trailing slash is optional. */
    void route(String method, String path, Handler handler) {
        String regex = path.replaceAll("/$", "").replace("{}", "(\\d+)").replace("{s}", "([^/]+)") + "/?";
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply = Reply.error(404, "no route");
        try {
            String path = exchange.getRequestURI().getRawPath();
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) continue;
                if (!route.method.equals(exchange.getRequestMethod())) {
                    reply = Reply.error(405, "method");
                    continue;
                }
                synchronized (lock) {
                    reply = route.handler.handle(new Request(exchange, m));
                }
                break;
            }
        } catch (HttpError e) {
            reply = Reply.error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        for (Map.Entry<String, List<String>> h : reply.headers.entrySet()) {
            for (String v : h.getValue()) exchange.getResponseHeaders().add(h.getKey(), v);
        }
        byte[] bytes = reply.raw != null ? reply.raw : reply.body == null ? new byte[0]
                : GSON.toJson(linked(reply.body, base(exchange))).getBytes(StandardCharsets.UTF_8);
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort());
    }

    /** A copy in which stored file paths ("/uploads/..") are links to the address the client used. */
    private static JsonElement linked(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                o.add(field.getKey(), linked(field.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) a.add(linked(item, base));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/uploads/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Request {
        final HttpExchange exchange;
        final Matcher match;
        final Map<String, String> query = new LinkedHashMap<>();
        private byte[] body;

        Request(HttpExchange exchange, Matcher match) {
            this.exchange = exchange;
            this.match = match;
            parseForm(exchange.getRequestURI().getRawQuery(), query);
        }

        long id(int group) {
            return Long.parseLong(match.group(group));
        }

        String part(int group) {
            return decode(match.group(group));
        }

        String param(String name) {
            return query.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String path() {
            return exchange.getRequestURI().getRawPath();
        }

        byte[] body() {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    body = out.toByteArray();
                } catch (IOException e) {
                    throw new HttpError(400, "body");
                }
            }
            return body;
        }

        JsonObject json() {
            String text = new String(body(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                JsonElement e = new JsonParser().parse(text);
                if (!e.isJsonObject()) throw new HttpError(400, "a JSON object is expected");
                return e.getAsJsonObject();
            } catch (RuntimeException e) {
                if (e instanceof HttpError) throw e;
                throw new HttpError(400, "bad JSON");
            }
        }

        /** Form fields (application/x-www-form-urlencoded) merged over the query string. */
        Map<String, String> form() {
            Map<String, String> fields = new LinkedHashMap<>(query);
            parseForm(new String(body(), StandardCharsets.UTF_8), fields);
            return fields;
        }

        /** Address the client used, so absolute links lead back here. */
        String base() {
            return BackendServer.base(exchange);
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static final class Reply {
        final int status;
        final JsonElement body;
        byte[] raw;
        String contentType = "application/json; charset=utf-8";
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        static Reply ok(JsonElement body) {
            return new Reply(200, body);
        }

        static Reply created(JsonElement body) {
            return new Reply(201, body);
        }

        static Reply noContent() {
            Reply r = new Reply(204, null);
            r.contentType = null;
            return r;
        }

        static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("detail", message);
            return new Reply(status, o);
        }

        static Reply redirect(String location) {
            Reply r = new Reply(302, null);
            r.contentType = null;
            return r.header("Location", location);
        }

        Reply header(String name, String value) {
            List<String> values = headers.get(name);
            if (values == null) headers.put(name, values = new ArrayList<>());
            values.add(value);
            return this;
        }
    }
}
