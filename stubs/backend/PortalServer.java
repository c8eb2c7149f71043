/*
 * Stand-in for the product's web services: the avatar service (https://<product>.service.example/portal/oauth/user/avatar/),
 * which the profile screen (AvatarSettingsFragment, AvatarLoader) posts a new avatar to and fetches avatars from, and the
 * invite portal (https://<product>.portal.example/console/invite/send), which the invite screen (InviteSendPresenter)
 * sends invites to. Not the product's code.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * An HTTPS server on the JDK's com.sun.net.httpserver with the given server context (a certificate for both hosts):
 * POST /portal/oauth/user/avatar/{user} stores the multipart part "avatar" as the avatar, GET serves it back as
 * image/png (404 before one is stored); POST /console/invite/send records the invite's JSON body. Each request is
 * listed as "METHOD path" (invites with their Authorization header); avatarStatus and inviteStatus are the answers
 * it gives (200 unless set), and only a 200 stores or records.
 */
public final class PortalServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> invites = new CopyOnWriteArrayList<>();
    public volatile byte[] avatar;
    public volatile int avatarStatus = 200;
    public volatile int inviteStatus = 200;
    private final HttpsServer server;

    public PortalServer(InetSocketAddress address, SSLContext tls) throws IOException {
        server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/portal/oauth/user/avatar/", this::avatar);
        server.createContext("/console/invite/send", this::invite);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void avatar(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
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
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                + exchange.getRequestHeaders().getFirst("Authorization"));
        if (inviteStatus == 200) {
            invites.add(body);
        }
        exchange.sendResponseHeaders(inviteStatus, -1);
        exchange.close();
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
