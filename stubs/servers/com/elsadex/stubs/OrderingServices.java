/*
 * Stand-in for the ordering services the ordering screen (com.elsadex.libs.spa) talks to:
 *  - Files endpoint  POST /spa/v3/Files : a JSON array [{"Url","AuthorizationHeaderValue"?}] (the service
 *    fetches each image) or the raw bytes of one image; stores the image and answers 200 with
 *    [{"Url","Width","Height"}] per stored file; the stored file is served back by GET on that Url.
 *  - Log endpoint    POST /spa/v3/logs/log/ (also the app's "//logs/log/" form): keeps the entry, answers
 *    {"Status":{"Code":0,"Message":"OK"}}.
 * HTTPS with the stand-in key pair; reached through the services.example host names (stubs/hosts).
 * The API key is not checked. The app's Files URL is on another host: the page names this one in setSDKConfig
 * ({"FilesEndpoint":"https://stage.services.example:<port>/spa/v3/Files"}).
 * In a test:  OrderingServices s = new OrderingServices().start(0); s.filesEndpoint(); s.files; s.stop();
 * Command:    java -cp target/test-classes com.elsadex.stubs.OrderingServices [port]   (from the repository root; also
 *             serves ArServices' endpoints; port 443, the log URL's, needs root)
 */
package com.elsadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class OrderingServices {
    private static final Pattern URL_ENTRY = Pattern.compile(
            "\\{\\s*\"Url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"(?:\\s*,\\s*\"AuthorizationHeaderValue\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\")?");

    public static final int PORT = 443;
    public static final String HOST = "stage.services.example";

    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    public final AtomicInteger filePosts = new AtomicInteger();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private HttpServer server;
    private int port;

    /** Its own HTTPS server on the port (0 = any free one). */
    public OrderingServices start(int port) throws IOException {
        server = StandInTls.httpsServer(port);
        // Handlers may fetch image URLs from this same server, so they run on their own threads.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ordering-services");
            t.setDaemon(true);
            return t;
        }));
        addTo(server);
        server.start();
        return this;
    }

    /** Adds the Files and log endpoints to a server that serves the services.example hosts. */
    public void addTo(HttpServer server) {
        this.server = server;
        server.createContext("/spa/v3/Files", this::handle);
        server.createContext("/spa/v3/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The Files endpoint to hand to the ordering screen (the page's SDKConfig.FilesEndpoint). */
    public String filesEndpoint() {
        return "https://" + HOST + ":" + port() + "/spa/v3/Files";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replace("//", "/");
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (method.equals("POST") && path.equals("/spa/v3/Files")) {
                filePosts.incrementAndGet();
                postFiles(exchange, body);
            } else if (method.equals("GET") && path.startsWith("/spa/v3/Files/") && files.containsKey(path.substring(14))) {
                send(exchange, 200, "image/jpeg", files.get(path.substring(14)));
            } else if (method.equals("POST") && path.equals("/spa/v3/logs/log/")) {
                String entry = new String(body, StandardCharsets.UTF_8);
                logs.add(entry);
                System.out.println("[ordering-services] log " + entry);
                sendJson(exchange, 200, "{\"Status\":{\"Code\":0,\"Message\":\"OK\"}}");
            } else {
                sendJson(exchange, 404, "{\"Status\":{\"Code\":404,\"Message\":\"Not found\"}}");
            }
        } catch (Exception e) {
            sendJson(exchange, 400, "{\"Status\":{\"Code\":400,\"Message\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}}");
        }
    }

    private void postFiles(HttpExchange exchange, byte[] body) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        StringBuilder answer = new StringBuilder("[");
        if (type != null && type.startsWith("application/json")) {
            Matcher m = URL_ENTRY.matcher(new String(body, StandardCharsets.UTF_8));
            while (m.find()) {
                byte[] image = fetch(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : null);
                answer.append(answer.length() > 1 ? "," : "").append(store(image));
            }
            if (answer.length() == 1) {
                throw new IllegalArgumentException("No Url in the request");
            }
        } else {
            if (body.length == 0) {
                throw new IllegalArgumentException("Empty file");
            }
            answer.append(store(body));
        }
        sendJson(exchange, 200, answer.append("]").toString());
    }

    private String store(byte[] image) throws IOException {
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        if (decoded == null) {
            throw new IllegalArgumentException("Not an image");
        }
        String id = nextId.getAndIncrement() + ".jpg";
        files.put(id, image);
        System.out.println("[ordering-services] stored file " + id + " (" + image.length + " bytes)");
        return String.format("{\"Url\":\"%s/%s\",\"Width\":%d,\"Height\":%d}", filesEndpoint(), id, decoded.getWidth(), decoded.getHeight());
    }

    private static byte[] fetch(String url, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalArgumentException("Image URL answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static String unescape(String json) {
        return json.replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    /** Serves these endpoints and the AR ones (ArServices) on one port, 443 unless given. */
    public static void main(String[] args) throws Exception {
        OrderingServices services = new OrderingServices().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        new ArServices().addTo(services.server);
        System.out.println("Ordering services stand-in on port " + services.port() + "; Files endpoint " + services.filesEndpoint());
    }
}
