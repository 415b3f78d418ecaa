/*
 * Stand-in support (test code, not part of the app): TLS and small reply helpers shared by the JDK-only
 * stand-in servers in this package. Every stand-in serves HTTPS with the key pair stubs/tls/stand-in-server.p12
 * (PKCS12, password KEYSTORE_PASSWORD); its certificate is in the app's trust-store asset.
 *
 *   HttpsServer s = StandInTls.httpsServer(8443);   // bound to 127.0.0.1, not started
 *   (httpsServer("127.0.0.2", 8443) binds another loopback address)
 *   s.createContext("/", handler); s.start(); ... s.stop(0);
 *
 * Paths are relative to the working directory (the repository root under surefire and in README commands).
 */
package com.elsadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInTls {

    public static final String KEY_STORE = "stubs/tls/stand-in-server.p12";
    private static final char[] PASSWORD = "KEYSTORE_PASSWORD".toCharArray();

    private StandInTls() {
    }

    /** An HTTPS server on 127.0.0.1:port with the stand-in key pair; add contexts, then start(). */
    public static HttpsServer httpsServer(int port) throws IOException {
        return httpsServer("127.0.0.1", port);
    }

    /** As httpsServer(port), on the given (loopback) address. */
    public static HttpsServer httpsServer(String address, int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        return server;
    }

    static SSLContext serverContext() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load " + KEY_STORE, e);
        }
    }

    /** The whole request body. */
    public static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** Sends status and an optional text body, then closes the exchange. */
    public static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
