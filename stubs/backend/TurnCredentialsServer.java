/*
 * Stand-in for the provider's TURN credentials service (https://<product>.provider.example/control/turn/gen_turn_credentials),
 * which the call code (CallManager.fetchTurnCredentials) asks for a TURN login before a call. Not the provider's code.
 */
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Answers GET /control/turn/gen_turn_credentials for the bearer tokens it was given (token to user): a time-limited TURN
 * login "expiry:user" and its password, the HMAC-SHA1 of the login under the relay's shared secret (the TURN REST
 * scheme), as JSON {"login": ..., "password": ...}. A missing or unknown token gets 401, another path 404.
 * It listens on a free loopback port as the HTTPS proxy the client is pointed at (https.proxyHost/https.proxyPort):
 * each CONNECT is answered, then the tunnel is served over TLS with the given server context (a certificate for the
 * provider host).
 */
public class TurnCredentialsServer {
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final int port;
    private final byte[] secret;
    private final SSLContext tls;
    private final ServerSocket socket;
    private final Thread thread;

    public TurnCredentialsServer(SSLContext tls, String secret) throws IOException {
        this.tls = tls;
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
        socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        port = socket.getLocalPort();
        thread = new Thread(this::serve, "turn-credentials");
        thread.setDaemon(true);
        thread.start();
    }

    /** The password the relay expects for a login. */
    public String passwordFor(String login) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(login.getBytes(StandardCharsets.UTF_8)));
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] connect = readHead(in, null);
                if (connect == null || !"CONNECT".equals(connect[0])) {
                    answer(client.getOutputStream(), 405, "{}");
                    continue;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                try (SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), false)) {
                    tunnel.setUseClientMode(false);
                    BufferedReader request = new BufferedReader(new InputStreamReader(tunnel.getInputStream(), StandardCharsets.ISO_8859_1));
                    String[] authorization = new String[1];
                    String[] line = readHead(request, authorization);
                    if (line == null) {
                        continue;
                    }
                    requests.add(line[0] + " " + line[1]);
                    handle(tunnel.getOutputStream(), line[0], line[1], authorization[0]);
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(OutputStream out, String method, String path, String authorization) throws Exception {
        if (!"GET".equals(method) || !path.startsWith("/control/turn/gen_turn_credentials")) {
            answer(out, 404, "{\"error\":\"not found\"}");
            return;
        }
        String user = authorization != null && authorization.startsWith("Bearer ") ? users.get(authorization.substring(7)) : null;
        if (user == null) {
            answer(out, 401, "{\"error\":\"invalid token\"}");
            return;
        }
        String login = (System.currentTimeMillis() / 1000 + 86400) + ":" + user;
        answer(out, 200, "{\"login\":\"" + login + "\",\"password\":\"" + passwordFor(login) + "\"}");
    }

    /** Reads a request head: {method, target}; the Authorization header goes into authorization[0]. */
    private static String[] readHead(BufferedReader in, String[] authorization) throws IOException {
        String first = in.readLine();
        if (first == null) {
            return null;
        }
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            if (authorization != null && header.regionMatches(true, 0, "Authorization:", 0, 14)) {
                authorization[0] = header.substring(14).trim();
            }
        }
        String[] parts = first.split(" ");
        return parts.length < 2 ? null : new String[]{parts[0], parts[1]};
    }

    private static void answer(OutputStream out, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\nContent-Type: application/json\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
