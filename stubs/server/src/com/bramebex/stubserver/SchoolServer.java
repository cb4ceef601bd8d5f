// Stand-in for the school's web service: the HTTP server, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves /{school code}/webservices/{path} on 127.0.0.1 from a Store, the schools' S3 buckets
 * at /{bucket}/{key} (S3Objects), and the seeded files (posts, albums, syllabus, documents) at
 * /media/{name} from the media folder beside the data file. An unknown school or path answers
 * 404. Handlers run one at a time, holding the store's lock.
 */
public class SchoolServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    /** The seeded files (posts, albums, syllabus, documents), served at /media/{name}. */
    private final Path mediaDir;

    private SchoolServer(HttpServer server, Store store, Path mediaDir) {
        this.server = server;
        this.store = store;
        this.mediaDir = mediaDir;
        AccountHandlers.register(routes);
        HomeHandlers.register(routes);
        FeeHandlers.register(routes);
        TransportHandlers.register(routes);
        ExamHandlers.register(routes);
        FrontDeskHandlers.register(routes);
        AttendanceHandlers.register(routes);
        FeedHandlers.register(routes);
        RecordHandlers.register(routes);
        StudentHandlers.register(routes);
        ApprovalHandlers.register(routes);
        IncomeHandlers.register(routes);
        MediaHandlers.register(routes);
        PostingHandlers.register(routes);
        LeaveHandlers.register(routes);
        PtmHandlers.register(routes);
        ChatHandlers.register(routes);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static SchoolServer start(int port, Path dataFile) throws IOException {
        Store store = Store.load(dataFile);
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SchoolServer schoolServer = new SchoolServer(httpServer, store, dataFile.toAbsolutePath().resolveSibling("media"));
        httpServer.createContext("/", schoolServer::serve);
        httpServer.setExecutor(schoolServer.executor);
        httpServer.start();
        return schoolServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** Args: [port [data file]]; defaults 8089 and stubs/server/school.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/school.json");
        SchoolServer server = start(port, dataFile);
        System.out.println("School server at http://127.0.0.1:" + server.port() + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            List<String> parts = new ArrayList<>();
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    parts.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
                }
            }
            if (!parts.isEmpty() && store.isBucket(parts.get(0))) {
                store.objects.serve(exchange, path);
                return;
            }
            if (parts.size() == 2 && parts.get(0).equals("media")) {
                sendFile(exchange, mediaDir.resolve(parts.get(1)).normalize());
                return;
            }
            if (parts.size() < 3 || !parts.get(1).equals("webservices")) {
                send(exchange, 404, null);
                return;
            }
            Store.School school = store.school(parts.get(0));
            List<String> rest = new ArrayList<>(parts.subList(2, parts.size()));
            String last = rest.get(rest.size() - 1);
            if (last.endsWith(".json")) {
                rest.set(rest.size() - 1, last.substring(0, last.length() - 5));
            }
            Handler handler = null;
            List<String> args = new ArrayList<>();
            // The whole path first, then shorter prefixes with the remaining parts as arguments.
            for (int n = rest.size(); n >= 1 && handler == null; n--) {
                handler = routes.get(String.join("/", rest.subList(0, n)));
                args = rest.subList(n, rest.size());
            }
            if (school == null || handler == null) {
                send(exchange, 404, null);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                try (InputStream in = exchange.getRequestBody()) {
                    parseFields(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
                }
            }
            parseFields(exchange.getRequestURI().getRawQuery(), params);
            String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + parts.get(0) + "/webservices/";
            Request request = new Request(school, exchange.getRequestMethod(), params, args, baseUrl);
            JsonObject answer;
            synchronized (store) {
                answer = handler.handle(request);
            }
            if (answer.has(Reply.PAGE)) {
                send(exchange, 200, answer.get(Reply.PAGE).getAsString(), "text/html");
            } else {
                send(exchange, 200, answer.toString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, null);
        }
    }

    /** Adds a=b&c=d fields; a name already present keeps its first value. */
    private static void parseFields(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(name, value);
        }
    }

    /** A file of mediaDir with its content type, or 404. */
    private void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (!file.startsWith(mediaDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, null);
            return;
        }
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            json = Reply.fail(status == 404 ? "Not found" : "Server error").toString();
        }
        send(exchange, status, json, "application/json");
    }

    private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
