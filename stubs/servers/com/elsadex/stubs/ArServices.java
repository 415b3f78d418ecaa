/*
 * Stand-in for the ordering services' AR endpoints (test code, not part of the app): HTTPS on
 * 127.0.0.1:443 with the stand-in key pair (see StandInTls), reached as services.example,
 * preview.services.example and stage.services.example through stubs/hosts. It answers from the
 * catalogue and stores it holds below; the Authorization header (apiKey=<key>) is logged, not checked.
 *   POST /spa/v3/ar/images            {"version":"…","catalogs":[{"fulfillerName","generationDateTime"}]}
 *                                     → 204 when version and every catalogue's time match the held ones,
 *                                     else 200 with the whole catalogue; its imageDb URL is on the host asked
 *   GET  /spa/v3/ar/arimages.imgdb    the image database bytes (a placeholder: a real one is made with
 *                                     ARCore's arcoreimg tool from the prints and holds their names)
 *   GET  /spa/v3/stores/search?FulfillerName=&Latitude=&Longitude=&Radius=   (degrees, miles)
 *                                     → 200 {"Stores":[{"StoreNumber","StoreName","Distance"}]} nearest first
 *
 * In a test:  ArServices ar = new ArServices().start(); ... ar.requests(); ar.stop();
 *             or new ArServices().addTo(server) on a server that already serves these hosts.
 * Command:    java -cp target/test-classes com.elsadex.stubs.ArServices [port]   (from the repository root, as root)
 */
package com.elsadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArServices {

    public static final int PORT = 443;
    public static final String VERSION = "7";
    private static final String BASE = "/spa/v3/";

    /** Catalogues held: fulfiller name → generation time. */
    private static final String[][] CATALOGS = {
            {"FULFILLER_A", "2024-05-01T08:00:00"},
            {"FULFILLER_B", "2024-04-20T17:30:00"},
    };

    /** Images per catalogue (same order as CATALOGS), %s = the image database URL. */
    private static final String CATALOGUE_JSON = """
            {"version":"%s","imageDb":"%s","imageData":[
             {"fulfillerName":"FULFILLER_A","catalogGenerationDateTime":"2024-05-01T08:00:00","images":[
              {"names":["canvas_8x10"],"product":{"name":"Canvas Print","description":"Gallery-wrapped canvas, 8x10 in.",
               "deepLink":"https://services.example/order/products/canvas-8x10","isSale":true,"price":"$39.99","salePrice":"$29.99","size":"8x10"}},
              {"name":"mug_11oz","product":{"name":"Photo Mug","description":"11 oz ceramic mug with your photo.",
               "deepLink":"https://services.example/order/products/mug?color=white","isSale":false,"price":"$14.99","size":"8x3.5"}}]},
             {"fulfillerName":"FULFILLER_B","catalogGenerationDateTime":"2024-04-20T17:30:00","images":[
              {"names":["poster_16x20","poster_16x20_b"],"product":{"name":"Poster","description":"Matte poster, 16x20 in.",
               "deepLink":"https://services.example/order/products/poster-16x20","isSale":false,"price":"$24.99","size":"16x20"}}]}]}
            """;

    private static final byte[] IMAGE_DB = "AR image database stand-in: canvas_8x10 mug_11oz poster_16x20 poster_16x20_b\n"
            .getBytes(StandardCharsets.US_ASCII);

    /** Stores held: fulfiller, number, name, latitude, longitude. */
    private static final String[][] STORES = {
            {"FULFILLER_A", "2311", "Main Street", "40.7128", "-74.0060"},
            {"FULFILLER_A", "2478", "Harbor Plaza", "40.7306", "-73.9866"},
            {"FULFILLER_A", "3005", "Lakeside", "41.8781", "-87.6298"},
            {"FULFILLER_B", "8120", "Union Square", "40.7359", "-73.9911"},
    };

    private static final Pattern VERSION_FIELD = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern CATALOG_FIELDS = Pattern.compile(
            "\\{\\s*\"fulfillerName\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"generationDateTime\"\\s*:\\s*\"([^\"]*)\"\\s*}");

    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private HttpsServer mServer;

    public ArServices start() throws IOException {
        return start(PORT);
    }

    public ArServices start(int port) throws IOException {
        mServer = StandInTls.httpsServer(port);
        addTo(mServer);
        mServer.start();
        return this;
    }

    public void addTo(HttpServer server) {
        server.createContext(BASE + "ar/images", this::catalogue);
        server.createContext(BASE + "ar/arimages.imgdb", this::imageDb);
        server.createContext(BASE + "stores/search", this::storeSearch);
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** "METHOD host path?query | Authorization | body" of every request, oldest first. */
    public List<String> requests() {
        return mRequests;
    }

    private String log(HttpExchange ex, String body) {
        mRequests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI()
                + " | " + ex.getRequestHeaders().getFirst("Authorization") + " | " + body);
        return body;
    }

    private void catalogue(HttpExchange ex) throws IOException {
        String body = log(ex, new String(StandInTls.readBody(ex), StandardCharsets.UTF_8));
        if (!"POST".equals(ex.getRequestMethod())) {
            StandInTls.reply(ex, 405, null, null);
            return;
        }
        Matcher version = VERSION_FIELD.matcher(body);
        Map<String, String> sent = new HashMap<>();
        for (Matcher m = CATALOG_FIELDS.matcher(body); m.find(); ) {
            sent.put(m.group(1), m.group(2));
        }
        boolean changed = !version.find() || !VERSION.equals(version.group(1));
        for (String[] catalog : CATALOGS) {
            changed |= !catalog[1].equals(sent.get(catalog[0]));
        }
        if (!changed) {
            StandInTls.reply(ex, 204, null, null);
            return;
        }
        String imageDbUrl = "https://" + ex.getRequestHeaders().getFirst("Host") + BASE + "ar/arimages.imgdb";
        StandInTls.reply(ex, 200, "application/json; charset=UTF-8", String.format(CATALOGUE_JSON, VERSION, imageDbUrl));
    }

    private void imageDb(HttpExchange ex) throws IOException {
        log(ex, "");
        if (!"GET".equals(ex.getRequestMethod())) {
            StandInTls.reply(ex, 405, null, null);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, IMAGE_DB.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(IMAGE_DB);
        }
    }

    private void storeSearch(HttpExchange ex) throws IOException {
        log(ex, "");
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        double lat, lon, radius;
        try {
            lat = Double.parseDouble(query.get("Latitude"));
            lon = Double.parseDouble(query.get("Longitude"));
            radius = Double.parseDouble(query.get("Radius"));
        } catch (RuntimeException e) {
            StandInTls.reply(ex, 400, null, null);
            return;
        }
        List<double[]> found = new ArrayList<>();   // {index, distance}
        for (int i = 0; i < STORES.length; i++) {
            double miles = miles(lat, lon, Double.parseDouble(STORES[i][3]), Double.parseDouble(STORES[i][4]));
            if (STORES[i][0].equals(query.get("FulfillerName")) && miles <= radius) {
                found.add(new double[]{i, miles});
            }
        }
        found.sort((a, b) -> Double.compare(a[1], b[1]));
        StringBuilder json = new StringBuilder("{\"Stores\":[");
        for (double[] f : found) {
            String[] store = STORES[(int) f[0]];
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(String.format(Locale.US,
                    "{\"StoreNumber\":\"%s\",\"StoreName\":\"%s\",\"Distance\":%.2f}", store[1], store[2], f[1]));
        }
        StandInTls.reply(ex, 200, "application/json; charset=UTF-8", json.append("]}").toString());
    }

    /** Great-circle distance in miles. */
    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    public static void main(String[] args) throws IOException {
        new ArServices().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("AR services stand-in on https://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + BASE);
    }
}
