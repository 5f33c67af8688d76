/*
 * Stand-in for the app's two remote servers, which cannot be reached here:
 *  - the update server (R.string.url_version_code, path /version): POST packageName, answers the
 *    JSON list of {versionCode, enabled} kept for that package in stubs/server/versions.json
 *    (re-read on every request); SplashActivity's own rule then decides;
 *  - the MeFacilyta server (R.string.mefacilyta_* urls, paths under /mefacilyta): POST userid,
 *    password (and action). /upload stores the action (Gson JSON of ActionBasic) under that
 *    userid and password, /actions answers every action stored under them as a JSON array,
 *    /action answers the stored action whose unique id is sent in "action".
 * MeFacilyta data lives in memory only. Written from how the app calls these servers; it listens
 * on 127.0.0.1 only, port 8765 by default.
 *
 * Start: StubServer.start(8765) (tests, AppStart) or main([port [versionsFile]]).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.ActionBasic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8765;
    /** The data file beside this class, relative to the project directory (Maven's working dir). */
    public static final Path DEFAULT_VERSIONS = Paths.get("stubs", "server", "versions.json");
    /** SplashActivity's answer for a request without packageName, which it lets through. */
    static final String INCOMPLETE = "Peticion Incompleta";

    private static final Type VERSIONS_TYPE = new TypeToken<Map<String, List<VersionEntry>>>() {}.getType();

    /** One row of versions.json; both fields are sent as the text the app compares. */
    static final class VersionEntry {
        String versionCode;
        String enabled;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path versionsFile;
    private final Gson gson = new Gson();
    /** "userid\npassword" -> uniqueID -> action JSON as uploaded, in upload order. */
    private final Map<String, Map<String, String>> actions = new HashMap<>();

    private StubServer(HttpServer http, Path versionsFile) {
        this.http = http;
        this.versionsFile = versionsFile;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/version", handler(this::version));
        http.createContext("/mefacilyta/upload", handler(this::upload));
        http.createContext("/mefacilyta/actions", handler(this::downloadAll));
        http.createContext("/mefacilyta/action", handler(this::downloadOne));
        http.setExecutor(executor);
    }

    /** Starts on 127.0.0.1:port with stubs/server/versions.json. */
    public static StubServer start(int port) throws IOException {
        return start(port, DEFAULT_VERSIONS);
    }

    /** Starts on 127.0.0.1:port with the given versions file; waits a little for a port just freed. */
    public static StubServer start(int port, Path versionsFile) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        long deadline = System.currentTimeMillis() + 10_000;
        HttpServer http;
        while (true) {
            try {
                http = HttpServer.create(address, 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
        StubServer server = new StubServer(http, versionsFile);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path versions = args.length > 1 ? Paths.get(args[1]) : DEFAULT_VERSIONS;
        start(port, versions);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + " (versions: "
                + versions.toAbsolutePath() + ")");
    }

    // ---- handlers -------------------------------------------------------------------------

    /** An answer: HTTP status, content type and body. */
    private static final class Answer {
        final int status;
        final String type;
        final String body;

        Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(String body) {
            return new Answer(200, "application/json", body);
        }

        static Answer text(int status, String body) {
            return new Answer(status, "text/plain", body);
        }
    }

    private interface Endpoint {
        Answer answer(Map<String, String> form) throws IOException;
    }

    private HttpHandler handler(Endpoint endpoint) {
        return exchange -> {
            Answer answer;
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer = Answer.text(405, "POST only");
                } else {
                    answer = endpoint.answer(readForm(exchange));
                }
            } catch (Exception e) {
                answer = Answer.text(500, String.valueOf(e));
            }
            send(exchange, answer);
        };
    }

    /** POST packageName -> the package's list from the versions file ("[]" for an unknown package). */
    private Answer version(Map<String, String> form) throws IOException {
        String packageName = form.get("packageName");
        if (packageName == null || packageName.isEmpty()) {
            return Answer.text(200, INCOMPLETE);
        }
        Map<String, List<VersionEntry>> all;
        try (Reader reader = Files.newBufferedReader(versionsFile, StandardCharsets.UTF_8)) {
            all = gson.fromJson(reader, VERSIONS_TYPE);
        }
        List<VersionEntry> list = all == null ? null : all.get(packageName);
        return Answer.json(gson.toJson(list == null ? Collections.emptyList() : list));
    }

    /** POST userid, password, action (ActionBasic JSON) -> stored under its unique id. */
    private Answer upload(Map<String, String> form) {
        String key = account(form);
        String json = form.get("action");
        if (key == null || json == null) return Answer.text(400, INCOMPLETE);
        ActionBasic action;
        try {
            action = gson.fromJson(json, ActionBasic.class);
        } catch (JsonSyntaxException e) {
            return Answer.text(400, "action is not an ActionBasic JSON: " + e.getMessage());
        }
        if (action == null || action.getUniqueID() == null) {
            return Answer.text(400, "action has no unique id");
        }
        synchronized (actions) {
            actions.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(action.getUniqueID(), json);
        }
        return Answer.json("{\"uniqueID\":" + gson.toJson(action.getUniqueID()) + "}");
    }

    /** POST userid, password -> JSON array of the actions stored under them ("[]" when none). */
    private Answer downloadAll(Map<String, String> form) {
        String key = account(form);
        if (key == null) return Answer.text(400, INCOMPLETE);
        JsonArray array = new JsonArray();
        synchronized (actions) {
            for (String json : actions.getOrDefault(key, Collections.emptyMap()).values()) {
                array.add(JsonParser.parseString(json));
            }
        }
        return Answer.json(array.toString());
    }

    /** POST userid, password, action (a unique id) -> that stored action, or 404. */
    private Answer downloadOne(Map<String, String> form) {
        String key = account(form);
        String id = form.get("action");
        if (key == null || id == null) return Answer.text(400, INCOMPLETE);
        String json;
        synchronized (actions) {
            json = actions.getOrDefault(key, Collections.emptyMap()).get(id);
        }
        if (json == null) return Answer.text(404, "no action " + id + " for this user");
        return Answer.json(json);
    }

    /** The store key for userid and password, or null if either is missing. */
    private static String account(Map<String, String> form) {
        String user = form.get("userid");
        String password = form.get("password");
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) return null;
        return user + "\n" + password;
    }

    // ---- HTTP plumbing --------------------------------------------------------------------

    /** Volley sends getParams() as an application/x-www-form-urlencoded body. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String all = query == null ? body : (body.isEmpty() ? query : query + "&" + body);
        for (String pair : all.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, Answer answer) throws IOException {
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.type + "; charset=UTF-8");
        // Volley would otherwise keep answers in its disk cache.
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
