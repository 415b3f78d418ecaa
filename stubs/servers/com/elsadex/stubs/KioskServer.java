/*
 * Stand-in for the photo kiosk on the local network (test code, not part of the app): HTTPS on port 8443
 * with the stand-in key pair (see StandInTls), answering the kiosk calls the app makes. The app dials
 * <a.b.c>.(code % 255) for each entry a.b.c.d of R.array.ip_address_connections (127.0.0.1 here), so the
 * stand-in binds 127.0.0.(code % 255): code 257 -> 127.0.0.2 (a non-numeric code binds 127.0.0.1).
 *   GET  /                                         probe, 200
 *   GET  /auth?ticket=<code>&apiver=1.2            200 when the ticket equals the pairing code, else 401
 *   GET  /check?ticket=<code>&apiver=1.2           keep-alive, 200 (401 for a wrong ticket)
 *   POST /action?ticket=<code>&op=analytics&...    stores the posted XML, 200
 *   GET|POST /action?ticket=<code>&op=cancel&...   counts the cancel, 200
 *   GET  /end?ticket=<code>&apiver=1.2             records the end of the session, 200
 * Tickets are compared as numbers when both are numeric (the app sends the code as an int); a wrong code
 * with the same code % 255 (e.g. 512 for 257) reaches this kiosk and gets 401, any other finds no kiosk.
 *
 * In a test:  KioskServer kiosk = new KioskServer("257").start();  ...  kiosk.getAnalyticsBodies();  kiosk.stop();
 * Command:    java -cp target/test-classes com.elsadex.stubs.KioskServer <pairingCode>   (from the repository root)
 */
package com.elsadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class KioskServer {

    public static final int PORT = 8443;

    private final String mPairingCode;
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private final List<String> mAnalyticsBodies = new CopyOnWriteArrayList<>();
    private volatile boolean mPaired;
    private volatile int mCancelCount;
    private volatile boolean mEndReceived;
    private HttpsServer mServer;

    public KioskServer(String pairingCode) {
        mPairingCode = pairingCode;
    }

    /** The loopback address the app dials for this pairing code. */
    public String getAddress() {
        try {
            return "127.0.0." + Long.parseLong(mPairingCode.trim()) % 255;
        } catch (NumberFormatException e) {
            return "127.0.0.1";
        }
    }

    public KioskServer start() throws IOException {
        mServer = StandInTls.httpsServer(getAddress(), PORT);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** Every request as "METHOD /path?query", in arrival order. */
    public List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    /** Bodies posted to action?op=analytics, in arrival order. */
    public List<String> getAnalyticsBodies() {
        return new ArrayList<>(mAnalyticsBodies);
    }

    /** True once an auth call carried the right ticket. */
    public boolean isPaired() {
        return mPaired;
    }

    /** Number of action?op=cancel calls (GET or POST) with the right ticket. */
    public int getCancelCount() {
        return mCancelCount;
    }

    public boolean isEndReceived() {
        return mEndReceived;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        mRequests.add(method + " " + path + (query == null ? "" : "?" + query));
        byte[] body = StandInTls.readBody(ex);
        Map<String, String> params = parseQuery(query);

        if (path.equals("/")) {
            StandInTls.reply(ex, 200, "text/plain", "kiosk");
            return;
        }
        if (!path.equals("/auth") && !path.equals("/check") && !path.equals("/action") && !path.equals("/end")) {
            StandInTls.reply(ex, 404, null, null);
            return;
        }
        if (!ticketMatches(params.get("ticket"))) {
            StandInTls.reply(ex, 401, null, null);
            return;
        }
        switch (path) {
            case "/auth":
                mPaired = true;
                break;
            case "/end":
                mEndReceived = true;
                break;
            case "/action":
                String op = params.get("op");
                if ("analytics".equals(op) && method.equals("POST")) {
                    mAnalyticsBodies.add(new String(body, StandardCharsets.UTF_8));
                } else if ("cancel".equals(op)) {
                    mCancelCount++;
                } else {
                    StandInTls.reply(ex, 400, null, null);
                    return;
                }
                break;
            default:
                break;
        }
        StandInTls.reply(ex, 200, null, null);
    }

    private boolean ticketMatches(String ticket) {
        if (ticket == null) {
            return false;
        }
        try {
            return Long.parseLong(ticket.trim()) == Long.parseLong(mPairingCode.trim());
        } catch (NumberFormatException e) {
            return ticket.equals(mPairingCode);
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java -cp target/test-classes com.elsadex.stubs.KioskServer <pairingCode>");
            System.exit(2);
        }
        KioskServer kiosk = new KioskServer(args[0]).start();
        System.out.println("Kiosk stand-in on https://" + kiosk.getAddress() + ":" + PORT + "/ (pairing code " + args[0] + ")");
    }
}
