package com.tordevia.swiss.securium;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * The test product's web services on loopback HTTPS (port 443, as the app's URLs have it): the avatar
 * service of test.service.example (stores the avatar posted for a user, serves it back) and the invite
 * portal of test.portal.example (records each invite). The test hosts file maps both names here; the
 * test JVM trusts the certificate made here through the javax.net.ssl.trustStore settings, as the app's
 * HTTP clients use the platform's trust.
 */
public final class TestServices {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> invites = new CopyOnWriteArrayList<>();
    public volatile byte[] avatar;
    public volatile int avatarStatus = 200;
    public volatile int inviteStatus = 200;
    private final HttpsServer server;

    /** One certificate for the whole test JVM: the app's HTTP clients keep the trust they were built with. */
    private static SSLContext tls;

    public TestServices() throws Exception {
        if (tls == null) {
            tls = TestTls.server();
        }
        server = bind();
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/portal/oauth/user/avatar/", this::avatar);
        server.createContext("/console/invite/send", this::invite);
        server.start();
    }

    /** Port 443 as the app's URLs have it; another run on this machine may hold it a moment. */
    private static HttpsServer bind() throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                return HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > deadline) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    public static final String TOKEN = "session-token";

    /** The session a finished login leaves for the account: a valid access token (TOKEN) the services accept. */
    public static void giveToken(com.tordevia.swiss.securium.model.room.Account account) throws Exception {
        TestApp.offMain(() -> {
            app.presence.AccountSyncManager sync = app.presence.AccountManager2.getInstance().systemAccounts;
            app.account.token.SharedAccount record = new app.account.token.SharedAccount(sync.buildSyncRequest(account, true));
            record.password = account.getPassword();
            record.accessToken = TOKEN;
            record.refreshToken = TOKEN + "-refresh";
            record.tokenExpiresAt = new java.util.Date(System.currentTimeMillis() + 3600000L);
            // the store keeps the first record an account gets and lives on in the singleton: read this
            // test's device (its account manager) anew first
            sync.syncClient.accountStore.accounts = null;
            sync.syncClient.accountStore.init(org.robolectric.RuntimeEnvironment.getApplication());
            sync.syncClient.accountStore.addAccountRecord(record);
            return null;
        });
    }

    public void stop() {
        server.stop(0);
    }

    private void avatar(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        if ("POST".equals(exchange.getRequestMethod())) {
            if (avatarStatus == 200) {
                avatar = filePart(body, exchange.getRequestHeaders().getFirst("Content-Type"), "avatar");
            }
            exchange.sendResponseHeaders(avatarStatus, -1);
        } else if (avatar == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, avatar.length);
            exchange.getResponseBody().write(avatar);
        }
        exchange.close();
    }

    private void invite(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                + exchange.getRequestHeaders().getFirst("Authorization"));
        if (inviteStatus == 200) {
            invites.add(body);
        }
        exchange.sendResponseHeaders(inviteStatus, -1);
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The content of the multipart body's part of the given name. */
    static byte[] filePart(byte[] body, String contentType, String name) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"" + name + "\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
