// Stand-in for Amazon S3: the object store the app's AWS SDK client uploads to, written for this project.
package com.bramebex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Path-style S3 on the server's own address (the sign-in answer's origin_endpoint): PUT
 * /{bucket}/{key} stores an object (plain or aws-chunked body, answering its MD5 as the ETag the SDK
 * checks), GET and HEAD serve it back to anyone, as the app's public-read uploads are. Objects live in
 * memory, by "bucket/key".
 */
public class S3Objects {

    public static class StoredObject {
        public final byte[] data;
        public final String contentType;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private final Map<String, StoredObject> objects = new LinkedHashMap<>();

    /** The object at "bucket/key", or null. */
    public synchronized StoredObject get(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }

    void serve(HttpExchange exchange, String rawPath) throws IOException {
        String name = URLDecoder.decode(rawPath.substring(1), StandardCharsets.UTF_8.name());
        String method = exchange.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            // The chunk signatures of a STREAMING- body are dropped unread, and no request
            // signature is checked at all, unlike S3, which rejects a PUT whose signature does not
            // match its credentials.
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) {
                body = unchunk(body);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                objects.put(name, new StoredObject(body, type == null ? "application/octet-stream" : type));
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        StoredObject object = get(name);
        // A missing object answers 404 with an empty body here, unlike S3, whose GET answers an
        // XML NoSuchKey error; object ACLs are never checked, so any stored object is readable by
        // anyone.
        if (object == null || !(method.equals("GET") || method.equals("HEAD"))) {
            exchange.sendResponseHeaders(object == null ? 404 : 405, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", object.contentType);
        exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(object.data) + "\"");
        if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(object.data.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, object.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(object.data);
        }
    }

    /** The data of an aws-chunked body: "hex-size;chunk-signature=...\r\n" data "\r\n", up to size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt(semicolon < 0 ? header : header.substring(0, semicolon), 16);
            if (size == 0) {
                break;
            }
            data.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
