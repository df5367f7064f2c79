// Stand-in for the MC-Sync API (the maker's service), after shared/API.md: a small HTTP server on
// 127.0.0.1 with its state in memory. Typed lines: "say TEXT" (a Discord message), "cmd COMMAND" (a
// command from Discord). Arguments: [--port N] [--no-stream] [VERSION JAR] (the newest build offered).
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiStandIn {

    static final int HEARTBEAT_SECONDS = 20;
    static final int NEXT_POLL_SECONDS = 2;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final boolean stream;
    private final String offeredVersion;
    private final Path offeredJar;

    private final List<JsonObject> interactions = new CopyOnWriteArrayList<>();
    private final List<String> batchAttempts = new CopyOnWriteArrayList<>();
    private final Set<String> batchesTaken = new HashSet<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> commands = new ArrayList<>();
    private final Map<String, JsonObject> results = new ConcurrentHashMap<>();
    private final List<BlockingQueue<JsonObject>> streams = new CopyOnWriteArrayList<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final AtomicInteger commandIds = new AtomicInteger();
    private final AtomicInteger connects = new AtomicInteger();
    private final AtomicInteger updateChecks = new AtomicInteger();
    private volatile int interactionStatus;

    private ApiStandIn(int port, boolean stream, String offeredVersion, Path offeredJar) throws IOException {
        this.stream = stream;
        this.offeredVersion = offeredVersion;
        this.offeredJar = offeredJar;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "api-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in; port 0 takes a free one. */
    public static ApiStandIn start(int port, boolean stream, String offeredVersion, Path offeredJar)
            throws IOException {
        return new ApiStandIn(port, stream, offeredVersion, offeredJar);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A Discord message: pushed over an open stream, else kept for {@code GET /messages}. */
    public void say(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        message.addProperty("created", LocalDateTime.now().toString());
        if (!push("message", message)) {
            synchronized (messages) {
                messages.add(message);
            }
        }
    }

    /** A command from Discord: pushed over an open stream, else kept for {@code GET /commands}. */
    public String cmd(String command) {
        String id = "c-" + commandIds.incrementAndGet();
        JsonObject event = new JsonObject();
        event.addProperty("commandId", id);
        event.addProperty("command", command);
        event.addProperty("issuedBy", "Discord");
        if (!push("command", event)) {
            JsonObject waiting = new JsonObject();
            waiting.addProperty("id", id);
            waiting.addProperty("command", command);
            waiting.addProperty("issuedBy", "Discord");
            synchronized (commands) {
                commands.add(waiting);
            }
        }
        return id;
    }

    /** Pushes a raw event over every open stream; false when none is open. */
    public boolean push(String type, JsonObject event) {
        event.addProperty("type", type);
        for (BlockingQueue<JsonObject> open : streams) {
            open.add(event);
        }
        return !streams.isEmpty();
    }

    /** Until set back to 0, {@code POST /interactions} is answered with this status. */
    public void answerInteractionsWith(int status) {
        interactionStatus = status;
    }

    public List<JsonObject> interactions() {
        return interactions;
    }

    /** The batchId of each {@code POST /interactions}, in order. */
    public List<String> batchAttempts() {
        return batchAttempts;
    }

    public Map<String, JsonObject> results() {
        return results;
    }

    public int connectCount() {
        return connects.get();
    }

    public int updateChecks() {
        return updateChecks.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
            System.out.println("401 " + path);
            answer(exchange, 401, null);
        } else if (path.equals("/interactions")) {
            interactions(exchange);
        } else if (path.equals("/messages")) {
            JsonObject body = new JsonObject();
            synchronized (messages) {
                body.add("messages", gson.toJsonTree(messages));
                messages.clear();
            }
            synchronized (commands) {
                body.addProperty("commandsPending", !commands.isEmpty());
            }
            body.addProperty("nextPollSeconds", NEXT_POLL_SECONDS);
            answer(exchange, 200, body);
        } else if (path.equals("/stream")) {
            stream(exchange);
        } else if (path.equals("/commands")) {
            JsonObject body = new JsonObject();
            synchronized (commands) {
                body.add("commands", gson.toJsonTree(commands));
                commands.clear();
            }
            answer(exchange, 200, body);
        } else if (path.startsWith("/commands/") && path.endsWith("/result")) {
            String id = path.substring("/commands/".length(), path.length() - "/result".length());
            JsonObject result = read(exchange);
            results.put(id, result);
            System.out.println("result " + id + " " + result);
            answer(exchange, 204, null);
        } else if (path.equals("/updates")) {
            updates(exchange);
        } else if (path.equals("/download/" + fileName())) {
            byte[] jar = Files.readAllBytes(offeredJar);
            exchange.sendResponseHeaders(200, jar.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(jar);
            }
        } else {
            answer(exchange, 404, null);
        }
    }

    private void interactions(HttpExchange exchange) throws IOException {
        JsonObject batch = read(exchange);
        String batchId = batch.get("batchId").getAsString();
        batchAttempts.add(batchId);
        int status = interactionStatus;
        if (status != 0) {
            answer(exchange, status, null);
            return;
        }
        synchronized (batchesTaken) {
            if (batchesTaken.add(batchId)) {
                for (JsonElement interaction : batch.getAsJsonArray("interactions")) {
                    interactions.add(interaction.getAsJsonObject());
                    System.out.println("interaction " + interaction);
                }
            }
        }
        answer(exchange, 200, null);
    }

    private void stream(HttpExchange exchange) throws IOException {
        if (!stream) {
            answer(exchange, 404, null);
            return;
        }
        BlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            JsonObject hello = new JsonObject();
            hello.addProperty("type", "hello");
            hello.addProperty("protocol", 1);
            hello.addProperty("heartbeatSeconds", HEARTBEAT_SECONDS);
            JsonObject event = hello;
            streams.add(queue);
            connects.incrementAndGet();
            while (true) {
                event.addProperty("seq", seq.incrementAndGet());
                out.write(("data: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                event = queue.poll(HEARTBEAT_SECONDS, TimeUnit.SECONDS);
                if (event == null) {
                    event = new JsonObject();
                    event.addProperty("type", "heartbeat");
                }
            }
        } catch (IOException | InterruptedException e) {
            // The mod went away; what it did not get stays lost, as with a real push.
        } finally {
            streams.remove(queue);
        }
    }

    private void updates(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        updateChecks.incrementAndGet();
        System.out.println("update check " + query);
        String running = query == null ? "" : query.replaceAll(".*version=([^&]*).*", "$1");
        if (offeredVersion == null || !newer(offeredVersion, running)) {
            answer(exchange, 204, null);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("version", offeredVersion);
        body.addProperty("url", url() + "/download/" + fileName());
        answer(exchange, 200, body);
    }

    private String fileName() {
        return offeredJar == null ? "" : offeredJar.getFileName().toString();
    }

    /** Compares the numbers of two versions, part by part. */
    static boolean newer(String offered, String running) {
        String[] a = offered.split("\\D+");
        String[] b = running.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int left = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int right = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (left != right) {
                return left > right;
            }
        }
        return false;
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8090;
        boolean stream = true;
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--no-stream")) {
                stream = false;
            } else {
                offered.add(args[i]);
            }
        }
        ApiStandIn api = start(port, stream, offered.size() == 2 ? offered.get(0) : null,
                offered.size() == 2 ? Paths.get(offered.get(1)) : null);
        System.out.println("MC-Sync API stand-in on " + api.url());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("say ")) {
                api.say(line.substring(4));
            } else if (line.startsWith("cmd ")) {
                System.out.println("queued " + api.cmd(line.substring(4)));
            }
        }
        api.stop();
    }
}
