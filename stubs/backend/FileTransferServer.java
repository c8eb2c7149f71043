/*
 * Stand-in for the product's file transfer server (http://temp.server.example:2020/api/v1/), which the chat screen
 * (ConversationPresenter's upload, ChatFragment's download, through app.net.api.BackendApi) sends attachments to and
 * fetches them from. Not the product's code.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain HTTP server on the JDK's com.sun.net.httpserver, below /api/v1/:
 * GET ok answers {"status":"success"}; POST auth gives a fresh bearer token {"token": ...};
 * POST upload (multipart, the file in the part "file2transfer") stores the file for a known bearer token and answers
 * {"id", "filename", "size"}; GET download/{id} serves a stored file back for a known token, with its Content-Type
 * and a Content-Disposition naming it. An unknown or missing token gets 401, an unknown id 404, no file part 400.
 */
public class FileTransferServer {
    /** A stored upload. */
    public static final class StoredFile {
        public final String name;
        public final String type;
        public final byte[] content;

        public StoredFile(String name, String type, byte[] content) {
            this.name = name;
            this.type = type;
            this.content = content;
        }
    }

    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    public final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public FileTransferServer(InetSocketAddress address) throws IOException {
        server = HttpServer.create(address, 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.equals("ok")) {
                json(exchange, 200, "{\"status\":\"success\"}");
            } else if (method.equals("POST") && path.equals("auth")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                json(exchange, 200, "{\"token\":\"" + token + "\"}");
            } else if (!authorized(exchange)) {
                json(exchange, 401, "{\"error\":\"unauthorized\"}");
            } else if (method.equals("POST") && path.equals("upload")) {
                upload(exchange, body);
            } else if (method.equals("GET") && path.startsWith("download/")) {
                StoredFile file = files.get(path.substring("download/".length()));
                if (file == null) {
                    json(exchange, 404, "{\"error\":\"not found\"}");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", file.type);
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.name + "\"");
                send(exchange, 200, file.content);
            } else {
                json(exchange, 404, "{\"error\":\"not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring("Bearer ".length()));
    }

    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            json(exchange, 400, "{\"error\":\"no file\"}");
            return;
        }
        byte[] boundary = ("--" + contentType.substring(at + "boundary=".length()).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file2transfer\"")) {
                String name = value(headers, "filename=\"", "\"");
                String type = value(headers, "Content-Type: ", "\r\n");
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String id = UUID.randomUUID().toString().replace("-", "");
                files.put(id, new StoredFile(name, type == null || type.contains("*") ? "application/octet-stream" : type,
                        content));
                json(exchange, 200, "{\"id\":\"" + id + "\",\"filename\":\"" + name + "\",\"size\":" + content.length + "}");
                return;
            }
            start = next;
        }
        json(exchange, 400, "{\"error\":\"no file\"}");
    }

    private static String value(String headers, String prefix, String end) {
        int from = headers.indexOf(prefix);
        if (from < 0) {
            return null;
        }
        from += prefix.length();
        int to = headers.indexOf(end, from);
        return headers.substring(from, to < 0 ? headers.length() : to).trim();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
