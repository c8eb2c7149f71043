/*
 * Stand-in for the product's OAuth2 sign-in service, the token endpoint at
 * https://<product>.auth-host.example/oauth/v2/token that the app's ScribeJava client calls (the real
 * service cannot be had). A small HTTPS server on the JDK's com.sun.net.httpserver: it knows the
 * accounts it is given (user name and password, one XMPP domain), answers the password grant and
 * the refresh_token grant with fresh random tokens, each answer carrying device_id = the XMPP user
 * name and device_name = the XMPP domain, and refuses a wrong password or a stale refresh token
 * with invalid_grant. Each refresh token is good for one refresh.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public final class AuthHost {
    private final HttpsServer server;
    private final String domain;
    private final Map<String, String> passwords;
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The form fields of every token request, in order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** Lifetime of the access tokens it issues, in seconds. */
    public volatile int expiresIn = 3600;

    public AuthHost(InetSocketAddress address, SSLContext tls, String domain, Map<String, String> passwords) throws IOException {
        this.domain = domain;
        this.passwords = passwords;
        server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/oauth/v2/token", this::token);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user an access token was issued to, or null for a token it never issued. */
    public String userOf(String accessToken) {
        return accessTokens.get(accessToken);
    }

    private void token(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"error\":\"invalid_request\",\"error_description\":\"POST only\"}");
                return;
            }
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            requests.add(form);
            String grant = form.get("grant_type");
            if ("password".equals(grant)) {
                String user = form.get("username");
                String password = form.get("password");
                String realm = form.get("domain");
                if (user == null || password == null || !password.equals(passwords.get(user)) || (realm != null && !realm.equals(domain))) {
                    refuse(exchange, "Bad credentials");
                } else {
                    issue(exchange, user);
                }
            } else if ("refresh_token".equals(grant)) {
                String refresh = form.get("refresh_token");
                String user = refresh == null ? null : refreshTokens.remove(refresh);
                if (user == null) {
                    refuse(exchange, "Invalid refresh token");
                } else {
                    issue(exchange, user);
                }
            } else {
                answer(exchange, 400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"Unsupported grant type\"}");
            }
        } finally {
            exchange.close();
        }
    }

    /** A fresh access and refresh token for a known user, as the invite portal has them issued for an invite link. */
    public String[] issue(String user) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        return new String[]{access, refresh};
    }

    private void issue(HttpExchange exchange, String user) throws IOException {
        String[] tokens = issue(user);
        String access = tokens[0];
        String refresh = tokens[1];
        answer(exchange, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"bearer\",\"expires_in\":" + expiresIn
                + ",\"refresh_token\":\"" + refresh + "\",\"device_id\":\"" + user + "\",\"device_name\":\"" + domain + "\"}");
    }

    private void refuse(HttpExchange exchange, String description) throws IOException {
        answer(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"" + description + "\"}");
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.getResponseHeaders().add("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
