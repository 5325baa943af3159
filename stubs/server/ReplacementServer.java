// Stands in for every server the GuideFinder app talks to: both backend hosts (api.trailbook.example and
// service.tripplanner.example, same /v1 paths), MetGIS (TMS metadata, tiles, snow-finder forecast), Google Places
// autocomplete/details, Cloudinary unsigned upload, the image hosts and Janrain sign-in. Point the app at it with the
// system property guidefinder.server=<baseUrl()>. State lives in memory, seeded from stubs/server/data.json.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one loopback HttpServer with a cached thread pool, seeded once from data.json by start, and
 * answers every path through handle. handle parses the exchange into a Req and calls route while
 * holding the State's monitor, so handlers never touch shared state at the same time. It turns an
 * HttpError into its own status, malformed input into 400 and any other runtime failure into 500,
 * each as {"error": ...}. route picks Services or Backend by path prefix alone, so a path under
 * none of its prefixes is 404.
 */
public class ReplacementServer {

    private final HttpServer http;
    private final ExecutorService executor;
    final State state;
    private final Backend backend;
    private final Services services;

    private ReplacementServer(int port, State state) throws IOException {
        this.state = state;
        this.backend = new Backend(state);
        this.services = new Services(state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ReplacementServer start() {
        return start(0);
    }

    public static ReplacementServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new ReplacementServer(port, new State(readData()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    /** data.json: system property guidefinder.server.data, else the classpath (server/data.json), else stubs/server/data.json
     *  looked up from the working directory upwards. */
    static JsonObject readData() throws IOException {
        String path = System.getProperty("guidefinder.server.data");
        InputStream in = null;
        if (path != null) {
            in = new FileInputStream(path);
        } else {
            in = ReplacementServer.class.getResourceAsStream("/server/data.json");
            for (File dir = new File("").getAbsoluteFile(); in == null && dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/server/data.json");
                if (f.isFile()) in = new FileInputStream(f);
            }
        }
        if (in == null) throw new IOException("stubs/server/data.json not found");
        try {
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            synchronized (state) {
                res = route(req);
            }
        } catch (HttpError e) {
            res = Res.error(e.status, e.getMessage());
        } catch (NumberFormatException | ClassCastException | IllegalStateException | UnsupportedOperationException | NullPointerException e) {
            res = Res.error(400, "invalid_request"); // a body or query of the wrong shape
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.error(500, "internal_error");
        }
        if (res.type.startsWith("application/json")) { // the data's images are served here, at this server's own address
            // Unlike the real services, whose image links point at their own hosts, every JSON
            // answer here has the State.IMAGES prefix swapped for this server's /images/ path, so
            // the app fetches those images from Services.image.
            res = new Res(res.status, res.type, new String(res.body, StandardCharsets.UTF_8).replace(State.IMAGES, baseUrl() + "/images/").getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Res route(Req r) {
        String p = r.path;
        if (p.startsWith("/janrain/")) return services.janrain(r);
        if (p.startsWith("/metadata/") || p.startsWith("/snow/") || p.startsWith("/weather/") || p.equals("/v1/snowfinder/forecast")) return services.metgis(r);
        if (p.startsWith("/maps/api/place/")) return services.places(r);
        if (p.matches("/v1_1/[^/]+/image/upload")) return services.upload(r);
        if (p.startsWith("/images/")) return services.image(r);
        if (p.startsWith("/v1/")) return backend.handle(r);
        throw new HttpError(404, "not_found");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A request: method, path without trailing slash, decoded query, headers, body. */
    static class Req {
        final String method, path;
        final Map<String, String> query = new LinkedHashMap<>();
        final HttpExchange ex;
        final byte[] body;
        String[] args = new String[0];

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String raw = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (raw.length() > 1 && raw.endsWith("/")) raw = raw.substring(0, raw.length() - 1);
            path = raw;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                query.put(decodeQ(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decodeQ(kv.substring(i + 1)));
            }
            body = readAll(ex.getRequestBody());
        }

        private static String decodeQ(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON whatever the Content-Type says; empty or "null" = JsonNull. */
        JsonElement json() {
            String t = text().trim();
            if (t.isEmpty() || t.equals("null")) return com.google.gson.JsonNull.INSTANCE;
            try {
                return JsonParser.parseString(t);
            } catch (RuntimeException e) {
                throw new HttpError(400, "invalid_json");
            }
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            if (e.isJsonNull()) return new JsonObject();
            if (!e.isJsonObject()) throw new HttpError(400, "json_object_expected");
            return e.getAsJsonObject();
        }

        /** Matches "METHOD a/b/*" against the path after the given prefix; '*' parts are captured into args. */
        boolean is(String method, String prefix, String pattern) {
            if (!this.method.equals(method) || !path.startsWith(prefix)) return false;
            String rest = path.substring(prefix.length());
            String[] have = rest.isEmpty() ? new String[0] : rest.split("/");
            String[] want = pattern.isEmpty() ? new String[0] : pattern.split("/");
            if (have.length != want.length) return false;
            java.util.List<String> caught = new java.util.ArrayList<>();
            for (int i = 0; i < want.length; i++) {
                String part = decode(have[i]);
                if (want[i].equals("*")) caught.add(part);
                else if (!want[i].equals(part)) return false;
            }
            args = caught.toArray(new String[0]);
            return true;
        }
    }

    /** A response. */
    static class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, JsonElement json) {
            return new Res(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res json(JsonElement json) {
            return json(200, json);
        }

        static Res error(int status, String error) {
            JsonObject o = new JsonObject();
            o.addProperty("error", error);
            return json(status, o);
        }
    }

    /** Thrown by handlers to answer with an error status and {"error": message}. */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String error) {
            super(error);
            this.status = status;
        }
    }
}
