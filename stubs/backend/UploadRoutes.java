/*
 * Part of the stand-in backend (see StandInBackend): the cloud storage the app uploads to with the
 * QiNiu SDK (its upload protocol: form upload, and mkblk/bput/mkfile for large files), the upload
 * token (GET qiniu/token), and the stored files served back under /files/<key>.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

public class UploadRoutes {

    public static final String BUCKET = "standin";

    /** A stored file: its bytes and type. */
    public static class StoredFile {
        public final byte[] bytes;
        public final String mimeType;

        StoredFile(byte[] bytes, String mimeType) {
            this.bytes = bytes;
            this.mimeType = mimeType;
        }
    }

    public final Map<String, StoredFile> files = new HashMap<>();
    /** Enclosures: the app's record of an uploaded file (cdnKey, url, name, mimetype, size, type, keyId, companyId, createBy). */
    public final Table enclosures = new Table();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private final StandInBackend backend;

    UploadRoutes(StandInBackend backend) {
        this.backend = backend;
        backend.route("GET", "qiniu/token", call -> {
            call.user();
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", BUCKET);
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            JsonObject data = new JsonObject();
            data.addProperty("token", "standin:" + UUID.randomUUID() + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8)));
            data.addProperty("bucket", BUCKET);
            data.addProperty("baseUrl", backend.baseUrl() + "files");
            return data;
        });

        backend.route("POST", "enclosure", call -> {
            JsonObject enclosure = call.bodyObject();
            String key = AccountRoutes.required(AccountRoutes.string(enclosure, "cdnKey"), "cdnKey");
            synchronized (files) {
                if (!files.containsKey(key)) throw new ApiError(404, "File not uploaded");
            }
            enclosure.remove("id");
            enclosure.addProperty("createBy", call.userId());
            enclosure.addProperty("updateBy", call.userId());
            return enclosures.insert(enclosure);
        });
    }

    /** Handles the storage's own requests; false when the request is an API call. */
    boolean serve(HttpExchange exchange, String path, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.startsWith("files/")) {
            StoredFile file;
            synchronized (files) {
                file = files.get(path.substring("files/".length()));
            }
            if (file == null) reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else reply(exchange, 200, file.mimeType, file.bytes);
            return true;
        }
        if (!method.equals("POST")) return false;
        String[] parts = path.split("/");
        JsonObject answer = new JsonObject();
        if (path.isEmpty()) {
            Map<String, Multipart.Part> form = Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            Multipart.Part file = form.get("file");
            Multipart.Part key = form.get("key");
            // The token field only has to be present, and its content is never read, unlike Qiniu,
            // which rejects an upload whose token's signature or policy does not check out.
            if (file == null || form.get("token") == null) {
                json(exchange, 400, error("Missing file or token"));
                return true;
            }
            String name = key != null ? key.text() : UUID.randomUUID().toString();
            store(name, file.bytes, file.filename);
            answer.addProperty("key", name);
            // The hash here is the hex CRC32 of the bytes, unlike Qiniu, whose hash is its etag
            // computed from SHA-1 digests of the file's blocks; the same holds for the mkfile
            // answer below.
            answer.addProperty("hash", Long.toHexString(crc(file.bytes)));
        } else if (parts[0].equals("mkblk") || parts[0].equals("bput")) {
            String ctx;
            ByteArrayOutputStream block;
            synchronized (blocks) {
                if (parts[0].equals("mkblk")) {
                    ctx = UUID.randomUUID().toString();
                    block = new ByteArrayOutputStream();
                    blocks.put(ctx, block);
                } else {
                    ctx = parts[1];
                    block = blocks.get(ctx);
                }
            }
            if (block == null) {
                json(exchange, 701, error("Unknown block"));
                return true;
            }
            block.write(body);
            answer.addProperty("ctx", ctx);
            answer.addProperty("checksum", Long.toHexString(crc(body)));
            answer.addProperty("crc32", crc(body));
            answer.addProperty("offset", block.size());
            answer.addProperty("host", backend.baseUrl().replaceAll("/$", ""));
        } else if (parts[0].equals("mkfile")) {
            String key = null, fname = null;
            for (int i = 2; i + 1 < parts.length; i += 2) {
                String value = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
                if (parts[i].equals("key")) key = value;
                if (parts[i].equals("fname")) fname = value;
            }
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            synchronized (blocks) {
                for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                    ByteArrayOutputStream block = blocks.remove(ctx.trim());
                    if (block != null) block.writeTo(whole);
                }
            }
            String name = key != null ? key : UUID.randomUUID().toString();
            store(name, whole.toByteArray(), fname);
            answer.addProperty("key", name);
            answer.addProperty("hash", Long.toHexString(crc(whole.toByteArray())));
        } else {
            return false;
        }
        json(exchange, 200, answer);
        return true;
    }

    private void store(String key, byte[] bytes, String filename) {
        String type = URLConnection.guessContentTypeFromName(filename != null ? filename : key);
        synchronized (files) {
            files.put(key, new StoredFile(bytes, type != null ? type : "application/octet-stream"));
        }
    }

    private static long crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private void json(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        reply(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
