/*
 * Runs a prosody server on loopback for the XMPP tests and gives them logged-in client connections
 * to it. The constructor wipes the server's directory, picks a port, makes a self-signed
 * certificate for the domain, writes the config, registers the three users, starts prosody and
 * waits until its port accepts connections. It then points the static
 * XmppConnection.sslSocketFactory at a trust store holding only that certificate, which every
 * XmppConnection in the JVM shares until stop() clears it. peer(), storeRoster() and restart() all
 * log in as user@DOMAIN with the password user + "-secret", the same way the users were
 * registered.
 */
package com.tordevia.swiss.securium.xmpp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.tordevia.swiss.securium.model.room.Account;

import org.robolectric.RuntimeEnvironment;

import app.jingle.session.Jid;
import app.xmpp.listeners.MessageListener;
import app.xmpp.listeners.PresenceListener;
import app.xml.XmlElement;
import app.xmpp.stanza.IqStanza;
import app.xmpp.stanza.PresenceStanza;

/**
 * A real prosody on loopback for the tests, in its own data dir on a free port, with the accounts
 * alice, bob and carol; the test domain resolves to this machine through the test hosts file, and
 * XmppConnection's STARTTLS trusts the certificate made here.
 */
public final class TestProsody {
    /**
     * The only virtual host; all JIDs, the certificate and the muc component are built from it.
     */
    public static final String DOMAIN = "test.messaging.example";
    public final File dir;
    public final int port;
    /**
     * Replaced by restart() and ended by stop().
     */
    private Process process;

    public TestProsody(String name) throws Exception {
        dir = new File("target/" + name).getAbsoluteFile();
        // Wiping the directory means each run starts with no stored accounts, rosters or archives
        // from an earlier run.
        deleteTree(dir);
        new File(dir, "data").mkdirs();
        // The OS picks a free port, and the socket is closed so prosody can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // CN and subjectAltName both name the domain, so STARTTLS hostname checks against the
        // domain pass; the certificate is valid for 2 days.
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
                "-keyout", dir + "/key.pem", "-out", dir + "/cert.pem", "-subj", "/CN=" + DOMAIN,
                "-addext", "subjectAltName=DNS:" + DOMAIN);
        String config = "run_as_root = true\ndaemonize = false\n"
                + "pidfile = '" + dir + "/prosody.pid'\ndata_path = '" + dir + "/data'\n"
                + "log = { { levels = { min = 'warn' }, to = 'console' } }\n"
                + "modules_enabled = { 'roster', 'saslauth', 'tls', 'disco', 'ping', 'smacks', 'csi_simple', 'posix', 'mam', 'securium_history', 'vcard', 'pep' }\n"
                + "plugin_paths = { '" + new File("stubs/prosody").getAbsolutePath() + "' }\n"
                + "c2s_ports = { " + port + " }\nc2s_interfaces = { '127.0.0.1' }\n"
                + "s2s_ports = { }\nc2s_direct_tls_ports = { }\nhttp_ports = { }\nhttps_ports = { }\n"
                + "c2s_require_encryption = true\n"
                + "VirtualHost '" + DOMAIN + "'\n"
                + "  ssl = { key = '" + dir + "/key.pem', certificate = '" + dir + "/cert.pem' }\n"
                + "Component 'conference." + DOMAIN + "' 'muc'\n";
        File configFile = new File(dir, "prosody.cfg.lua");
        Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
        // Each password is the user name plus "-secret", the pattern peer() uses to log in.
        run("prosodyctl", "--config", configFile.getPath(), "register", "alice", DOMAIN, "alice-secret");
        run("prosodyctl", "--config", configFile.getPath(), "register", "bob", DOMAIN, "bob-secret");
        run("prosodyctl", "--config", configFile.getPath(), "register", "carol", DOMAIN, "carol-secret");
        // -F keeps prosody in the foreground; its output goes to prosody.log in the server
        // directory.
        process = new ProcessBuilder("prosody", "-F", "--config", configFile.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "prosody.log")).start();
        // Polls the port every 100 ms for up to 15 s, and stops early with an error if prosody has
        // already exited.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException notYet) {
                if (System.currentTimeMillis() > deadline || !process.isAlive()) {
                    throw new IllegalStateException("prosody did not start", notYet);
                }
                Thread.sleep(100);
            }
        }
        // The trust the app's certificate holder would supply: here, the server's own certificate.
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        try (InputStream pem = new FileInputStream(new File(dir, "cert.pem"))) {
            trust.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(pem));
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trustManagers.getTrustManagers(), null);
        // Static, so it reaches every XmppConnection made after this point, including the app's
        // own.
        XmppConnection.sslSocketFactory = tls.getSocketFactory();
    }

    /** Stops the server (its sessions end) and starts it again on the same port, with the same data. */
    public void restart() throws Exception {
        // Waits up to 10 s for the old process, so that it has most likely released the port
        // before the new one binds it.
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
        // Reuses the config and data directory; appending keeps the earlier log.
        process = new ProcessBuilder("prosody", "-F", "--config", dir + "/prosody.cfg.lua")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "prosody.log"))).start();
        // ready once a login goes through (it takes connections a moment before its host is up)
        for (int i = 0; i < 150; i++) {
            try {
                // A connected port is not enough, so the test tries a full login as carol. peer()
                // throws IllegalStateException while the host is not up; any other exception is
                // not caught and ends the restart.
                peer("carol", null).disconnect(false);
                return;
            } catch (IllegalStateException notYet) {
                Thread.sleep(100);
            }
        }
        // Reached after 150 failed logins, each followed by 100 ms of sleep.
        throw new IllegalStateException("prosody did not restart");
    }

    /**
     * A plain client of the test server for the user, online and available (the server has answered
     * its presence), so that messages to the bare JID reach it; they go to the handler.
     */
    public XmppConnection peer(String user, MessageListener handler) throws Exception {
        // States arrive on the connection's thread; the queue lets this thread wait for them in
        // order.
        BlockingQueue<XmppConnection.ConnectionState> states = new LinkedBlockingQueue<>();
        XmppConnection peer = new XmppConnection(new Account(Jid.parse(user + "@" + DOMAIN), user + "-secret", "test", user),
                RuntimeEnvironment.getApplication(), XmppConnection.Mode.DEFAULT);
        peer.addStatusListener((account, state) -> states.add(state));
        // Set before the thread starts, so no message can arrive before there is a handler for it.
        peer.messageHandler = handler;
        peer.thread.start();
        // The first two states must be CONNECTING and then ONLINE, each within 10 s; anything
        // else, including a timeout, throws.
        if (states.poll(10, TimeUnit.SECONDS) != XmppConnection.ConnectionState.CONNECTING
                || states.poll(10, TimeUnit.SECONDS) != XmppConnection.ConnectionState.ONLINE) {
            throw new IllegalStateException(user + " did not get online");
        }
        BlockingQueue<String> ownPresence = new LinkedBlockingQueue<>();
        peer.presenceHandler = new PresenceListener() {
            @Override
            public void onPresence(Account account, PresenceStanza presence) {
                // Records the bare JID of every presence that arrives.
                ownPresence.add(presence.getFrom().bareJid);
            }
        };
        peer.sendStanza(new PresenceStanza(), null, null);
        // Only the first presence within 10 s is compared, and it must be the server's echo of
        // this user's own presence.
        if (!(user + "@" + DOMAIN).equals(ownPresence.poll(10, TimeUnit.SECONDS))) {
            throw new IllegalStateException(user + "'s presence was not answered");
        }
        return peer;
    }

    /** Stores the user's roster on the server, contacts by jid and name: one roster set each (RFC 6121). */
    public void storeRoster(String user, String... jidsAndNames) throws Exception {
        XmppConnection connection = peer(user, null);
        for (int i = 0; i < jidsAndNames.length; i += 2) {
            IqStanza set = new IqStanza(0);
            XmlElement query = set.getQuery();
            query.setAttribute("xmlns", "jabber:iq:roster");
            query.addChild("item").setAttribute("jid", jidsAndNames[i]).setAttribute("name", jidsAndNames[i + 1]);
            BlockingQueue<IqStanza> replies = new LinkedBlockingQueue<>();
            // Each set waits for its own reply before the next one is sent, so the items are
            // stored in order.
            connection.sendIq(set, (account, reply) -> replies.add(reply));
            IqStanza reply = replies.poll(10, TimeUnit.SECONDS);
            // No reply within 10 s, or a reply whose type is not 1, throws, and the connection is
            // left open.
            if (reply == null || reply.getType() != 1) {
                throw new IllegalStateException("roster set refused: " + reply);
            }
        }
        connection.disconnect(false);
    }

    public void stop() throws Exception {
        // Cleared first, so that connections made after this do not trust this server's
        // certificate.
        XmppConnection.sslSocketFactory = null;
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }

    /**
     * Each step's output is appended to setup.log in the server directory.
     */
    private void run(String... command) throws Exception {
        Process step = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "setup.log"))).start();
        // If the wait times out, || stops before exitValue(), which would throw on a running
        // process; a timeout or a nonzero exit both raise the error.
        if (!step.waitFor(60, TimeUnit.SECONDS) || step.exitValue() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed, see " + dir + "/setup.log");
        }
    }

    /**
     * Deletes children first, because File.delete fails on a directory that is not empty.
     */
    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or a path that does not exist, so those are
        // deleted directly or skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The boolean result is ignored, so a missing path is not an error.
        file.delete();
    }
}
