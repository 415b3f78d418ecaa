/*
 * Stand-in for the cloud upload services of the QR flow (test code, not part of the app): HTTPS on
 * 127.0.0.1:443 with the stand-in key pair (see StandInTls), reached as batches.example and
 * photo-upload.example through stubs/hosts. Every call needs an "Authorization: ... ApiKey=<key>" header (else 401).
 *   POST  /api/v1/upload                                  raw photo bytes; stored under a content hash,
 *                                                         answers 200 {"Data":{"FileId":"<sha-256 hex>"}}
 *   PATCH /api/v1/upload/batches/<id>/status/<status>     BatchUploadReceived opens the batch, BatchUploadCompleted
 *                                                         needs an open batch (404), other status 400; 200
 *   PATCH /api/v1/upload/batches/<id>                     JSON array of FileIds of stored photos, 200
 *                                                         (404 unknown batch, 400 bad JSON or unknown FileId)
 *
 * In a test:  CloudUploadServer cloud = new CloudUploadServer(null).start();   // null = fresh temp folder
 *             ... cloud.getBatchStatuses(batchId); cloud.getBatchFileIds(batchId); cloud.getPhoto(fileId); cloud.stop();
 * Command:    java -cp target/test-classes com.elsadex.stubs.CloudUploadServer [storeDir]   (from the repository root, as root)
 */
package com.elsadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudUploadServer {

    public static final int PORT = 443;
    private static final String BATCHES = "/api/v1/upload/batches/";
    private static final String RECEIVED = "BatchUploadReceived";
    private static final String COMPLETED = "BatchUploadCompleted";

    private final Path mStoreDir;
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private final List<String> mFileIds = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> mBatchStatuses = new HashMap<>();
    private final Map<String, List<String>> mBatchFileIds = new HashMap<>();
    private HttpsServer mServer;

    /** storeDir receives one file per distinct photo, named by its FileId; null = a new temp folder. */
    public CloudUploadServer(Path storeDir) throws IOException {
        mStoreDir = storeDir != null ? Files.createDirectories(storeDir) : Files.createTempDirectory("cloud-upload");
    }

    public CloudUploadServer start() throws IOException {
        mServer = StandInTls.httpsServer(PORT);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    public Path getStoreDir() {
        return mStoreDir;
    }

    /** Every request as "METHOD /path", in arrival order. */
    public List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    /** FileIds answered to photo uploads, in arrival order (repeats when the same bytes come again). */
    public List<String> getFileIds() {
        return new ArrayList<>(mFileIds);
    }

    /** The stored bytes of a photo, or null when no such FileId was stored. */
    public byte[] getPhoto(String fileId) throws IOException {
        Path file = mStoreDir.resolve(fileId);
        return isFileId(fileId) && Files.exists(file) ? Files.readAllBytes(file) : null;
    }

    /** Statuses set on the batch, in order; empty when the batch is unknown. */
    public synchronized List<String> getBatchStatuses(String batchId) {
        List<String> statuses = mBatchStatuses.get(batchId);
        return statuses == null ? Collections.emptyList() : new ArrayList<>(statuses);
    }

    /** FileIds last sent for the batch; null when none were sent. */
    public synchronized List<String> getBatchFileIds(String batchId) {
        List<String> ids = mBatchFileIds.get(batchId);
        return ids == null ? null : new ArrayList<>(ids);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        mRequests.add(method + " " + path);
        byte[] body = StandInTls.readBody(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        int key = auth == null ? -1 : auth.indexOf("ApiKey=");
        if (key < 0 || auth.substring(key + "ApiKey=".length()).trim().isEmpty()) {
            StandInTls.reply(ex, 401, null, null);
            return;
        }
        if (method.equals("POST") && path.equals("/api/v1/upload")) {
            String fileId = store(body);
            mFileIds.add(fileId);
            StandInTls.reply(ex, 200, "application/json", "{\"Data\":{\"FileId\":\"" + fileId + "\"}}");
        } else if (method.equals("PATCH") && path.startsWith(BATCHES)) {
            String[] parts = path.substring(BATCHES.length()).split("/");
            int status;
            if (parts.length == 3 && parts[1].equals("status")) {
                status = setStatus(parts[0], parts[2]);
            } else if (parts.length == 1 && !parts[0].isEmpty()) {
                status = setFileIds(parts[0], new String(body, StandardCharsets.UTF_8));
            } else {
                status = 404;
            }
            StandInTls.reply(ex, status, null, null);
        } else {
            StandInTls.reply(ex, 404, null, null);
        }
    }

    private String store(byte[] photo) throws IOException {
        String fileId;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(photo)) {
                hex.append(String.format("%02x", b));
            }
            fileId = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        Files.write(mStoreDir.resolve(fileId), photo);
        return fileId;
    }

    private synchronized int setStatus(String batchId, String status) {
        if (status.equals(RECEIVED)) {
            mBatchStatuses.computeIfAbsent(batchId, k -> new ArrayList<>()).add(status);
            return 200;
        }
        if (!status.equals(COMPLETED)) {
            return 400;
        }
        List<String> statuses = mBatchStatuses.get(batchId);
        if (statuses == null) {
            return 404;
        }
        statuses.add(status);
        return 200;
    }

    private synchronized int setFileIds(String batchId, String json) {
        if (!mBatchStatuses.containsKey(batchId)) {
            return 404;
        }
        List<String> ids = parseStringArray(json);
        if (ids == null) {
            return 400;
        }
        for (String id : ids) {
            if (!isFileId(id) || !Files.exists(mStoreDir.resolve(id))) {
                return 400;
            }
        }
        mBatchFileIds.put(batchId, ids);
        return 200;
    }

    private static boolean isFileId(String id) {
        return id != null && id.matches("[0-9a-f]{64}");
    }

    /** A JSON array of strings (escapes \" \\ \/ only), or null when the text is not one. */
    static List<String> parseStringArray(String json) {
        String s = json.trim();
        if (!s.startsWith("[") || !s.endsWith("]")) {
            return null;
        }
        List<String> out = new ArrayList<>();
        int i = 1;
        int end = s.length() - 1;
        boolean afterComma = false;
        while (true) {
            while (i < end && Character.isWhitespace(s.charAt(i))) i++;
            if (i == end) {
                return afterComma ? null : out;
            }
            if (s.charAt(i) != '"') {
                return null;
            }
            StringBuilder item = new StringBuilder();
            i++;
            while (i < end && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\' && i < end) {
                    c = s.charAt(i++);
                }
                item.append(c);
            }
            if (i >= end) {
                return null;
            }
            out.add(item.toString());
            i++;
            while (i < end && Character.isWhitespace(s.charAt(i))) i++;
            afterComma = i < end;
            if (afterComma && s.charAt(i++) != ',') {
                return null;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        CloudUploadServer server = new CloudUploadServer(args.length > 0 ? Paths.get(args[0]) : null).start();
        System.out.println("Cloud upload stand-in on https://127.0.0.1:" + PORT
                + "/ (batches.example, photo-upload.example); photos in " + server.getStoreDir());
    }
}
