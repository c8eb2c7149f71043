/*
 * Drives XmppConnection end to end against the loopback prosody server. One server serves the
 * whole class: startProsody starts it and stopProsody stops it. Each test opens connections
 * through start, which writes the server's port into the SettingsHolder preferences, builds an
 * Account, registers a status listener feeding a queue and starts the connection's thread; online
 * also waits for CONNECTING then ONLINE. Tests watch the connection through its callback fields
 * and blocking queues polled with timeouts, so a missing event fails as a null instead of a hang,
 * and every connection made through start is disconnected after each test.
 */
package com.tordevia.swiss.securium.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.tordevia.swiss.securium.model.room.Account;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


import app.jingle.session.Jid;
import app.xmpp.listeners.PresenceListener;
import app.xmpp.stanza.IqStanza;
import app.xmpp.stanza.MessageStanza;
import app.xmpp.stanza.PresenceStanza;

/**
 * Runs the connection against a real prosody on loopback: the test domain resolves to this machine
 * through the test hosts file, and STARTTLS trusts the certificate made here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// The JVM's own TLS: the JDK's TLS socket cannot start on top of Robolectric's Conscrypt provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XmppConnectionTest {
    /**
     * Taken from TestProsody so that every JID built here ("bob@" + DOMAIN and so on) uses the
     * domain the helper defines.
     */
    private static final String DOMAIN = TestProsody.DOMAIN;
    private static TestProsody prosody;
    /**
     * Read once from the server and written into the preferences by start before each connection
     * is made.
     */
    private static int port;

    /**
     * Not static: JUnit 4 makes a new test instance per test, so this holds only the connections
     * of the test that is running.
     */
    private final List<XmppConnection> connections = new ArrayList<>();

    @BeforeClass
    public static void startProsody() throws Exception {
        prosody = new TestProsody("prosody-xconn");
        port = prosody.port;
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        prosody.stop();
    }

    @After
    public void closeConnections() {
        for (XmppConnection connection : connections) {
            // Closes with false, not the graceful true that
            // gracefulDisconnectWaitsForAcksThenEndsTheStream checks.
            connection.disconnect(false);
        }
    }

    @Test
    public void messageReachesTheOtherAccountAndTheServerAcksIt() throws Exception {
        XmppConnection alice = online("alice", "alice-secret");
        BlockingQueue<String> acked = new LinkedBlockingQueue<>();
        // Registered after alice is already online, so it may also receive ids of her earlier
        // login stanzas, which the loop below skips.
        alice.ackListener = (account, id) -> acked.add(id);
        XmppConnection bob = online("bob", "bob-secret");
        BlockingQueue<MessageStanza> received = new LinkedBlockingQueue<>();
        bob.messageHandler = (account, message) -> received.add(message);
        // By the time ONLINE is reported the account must carry a non-empty resource.
        assertFalse(bob.account.getResource().isEmpty());
        BlockingQueue<String> ownPresence = new LinkedBlockingQueue<>();
        bob.presenceHandler = new PresenceListener() {
            @Override
            public void onPresence(Account account, PresenceStanza presence) {
                ownPresence.add(presence.getFrom().bareJid);
            }
        };
        // An empty presence comes back from bob's own bare JID once the server counts him
        // available, so alice's message below reaches a live session.
        bob.sendStanza(new PresenceStanza(), null, null);
        assertEquals("bob@" + DOMAIN, ownPresence.poll(10, TimeUnit.SECONDS));

        MessageStanza message = new MessageStanza();
        message.setMessageType(0, null);
        message.setAttribute("to", "bob@" + DOMAIN);
        message.addChild("body").content = "hello <bob> & co";
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        alice.sendStanza(message, (account, stanza) -> sent.add(stanza.getId()), null);

        MessageStanza got = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(got);
        assertEquals("hello <bob> & co", got.getBody());
        // Compared as a bare JID because the sender's full address also carries alice's resource.
        assertEquals("alice@" + DOMAIN, got.getFrom().bareJid);
        assertEquals(message.getId(), sent.poll(5, TimeUnit.SECONDS));
        // Acks come in sending order, so the earlier iqs of the login may come first.
        String ackedId;
        // A null from a timed-out poll ends the loop, so the assertion fails instead of the loop
        // spinning forever.
        do {
            ackedId = acked.poll(10, TimeUnit.SECONDS);
        } while (ackedId != null && !ackedId.equals(message.getId()));
        assertEquals(message.getId(), ackedId);
        // Once its ack is in, nothing is left in alice.outgoing.
        assertTrue(alice.outgoing.isEmpty());
    }

    @Test
    public void pingIsAnsweredAndServerFeaturesAreDiscovered() throws Exception {
        XmppConnection alice = online("alice", "alice-secret");
        IqStanza ping = new IqStanza(2);
        ping.setAttribute("to", DOMAIN);
        ping.addChild("ping", "urn:xmpp:ping");
        BlockingQueue<IqStanza> replies = new LinkedBlockingQueue<>();
        alice.sendIq(ping, (account, reply) -> replies.add(reply));

        IqStanza reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals(1, reply.getType());
        assertEquals(ping.getId(), reply.getId());
        long deadline = System.currentTimeMillis() + 10000;
        while (!alice.discoveredFeatures.containsKey(DOMAIN) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(alice.discoveredFeatures.get(DOMAIN).contains("urn:xmpp:ping"));
    }

    @Test
    public void wrongPasswordIsRefusedAsUnauthorized() throws Exception {
        BlockingQueue<XmppConnection.ConnectionState> states = new LinkedBlockingQueue<>();
        // Uses start, not online, because UNAUTHORIZED follows CONNECTING where ONLINE would.
        XmppConnection alice = start("alice", "wrong", states);

        assertEquals(XmppConnection.ConnectionState.CONNECTING, states.poll(10, TimeUnit.SECONDS));
        assertEquals(XmppConnection.ConnectionState.UNAUTHORIZED, states.poll(10, TimeUnit.SECONDS));
        // The connection's thread must end by itself after the refusal; isAlive confirms nothing
        // keeps retrying.
        alice.thread.join(5000);
        assertFalse(alice.thread.isAlive());
        assertEquals(XmppConnection.ConnectionState.UNAUTHORIZED, alice.getState());
    }

    @Test
    public void droppedStreamIsResumed() throws Exception {
        BlockingQueue<XmppConnection.ConnectionState> states = new LinkedBlockingQueue<>();
        XmppConnection alice = start("alice", "alice-secret", states);
        assertEquals(XmppConnection.ConnectionState.CONNECTING, states.poll(10, TimeUnit.SECONDS));
        assertEquals(XmppConnection.ConnectionState.ONLINE, states.poll(10, TimeUnit.SECONDS));
        long deadline = System.currentTimeMillis() + 10000;
        // smId can still be null when ONLINE is reported, so it is polled for up to 10 s before
        // the session id is saved.
        while (alice.smId == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        String session = alice.smId;
        assertNotNull(session);
        Socket first = alice.socket;

        // Closing the socket from the test side drops the stream; the connection must go
        // CONNECTING then ONLINE again.
        first.close();

        assertEquals(XmppConnection.ConnectionState.CONNECTING, states.poll(10, TimeUnit.SECONDS));
        assertEquals(XmppConnection.ConnectionState.ONLINE, states.poll(10, TimeUnit.SECONDS));
        // Same smId with a different socket means the old session was resumed on a new stream, not
        // replaced.
        assertEquals(session, alice.smId);
        assertNotSame(first, alice.socket);

        // A resumed session is resumed again when its new stream drops too.
        alice.socket.close();

        assertEquals(XmppConnection.ConnectionState.CONNECTING, states.poll(10, TimeUnit.SECONDS));
        assertEquals(XmppConnection.ConnectionState.ONLINE, states.poll(10, TimeUnit.SECONDS));
        assertEquals(session, alice.smId);
    }

    @Test
    public void gracefulDisconnectWaitsForAcksThenEndsTheStream() throws Exception {
        BlockingQueue<XmppConnection.ConnectionState> states = new LinkedBlockingQueue<>();
        XmppConnection alice = start("alice", "alice-secret", states);
        assertEquals(XmppConnection.ConnectionState.CONNECTING, states.poll(10, TimeUnit.SECONDS));
        assertEquals(XmppConnection.ConnectionState.ONLINE, states.poll(10, TimeUnit.SECONDS));
        // A copy-on-write list because the listener runs on the connection's thread while the test
        // reads it with contains.
        List<String> acked = new java.util.concurrent.CopyOnWriteArrayList<>();
        alice.ackListener = (account, id) -> acked.add(id);
        MessageStanza message = new MessageStanza();
        // To a user the server does not have, so nothing is stored for later tests.
        message.setAttribute("to", "nobody@" + DOMAIN);
        message.addChild("body").content = "bye";

        alice.sendStanza(message, null, null);
        // Called right after sending, so the message is still unacked when the disconnect starts.
        alice.disconnect(true);

        assertEquals(XmppConnection.ConnectionState.OFFLINE, states.poll(10, TimeUnit.SECONDS));
        assertTrue(acked.contains(message.getId()));
        alice.thread.join(5000);
        assertFalse(alice.thread.isAlive());
        // The stream closer closes the socket after the server has ended the stream.
        for (int i = 0; i < 50 && !alice.socket.isClosed(); i++) {
            Thread.sleep(100);
        }
        assertTrue(alice.socket.isClosed());
    }

    private XmppConnection online(String user, String password) throws Exception {
        BlockingQueue<XmppConnection.ConnectionState> states = new LinkedBlockingQueue<>();
        XmppConnection connection = start(user, password, states);
        assertEquals(XmppConnection.ConnectionState.CONNECTING, states.poll(10, TimeUnit.SECONDS));
        assertEquals(XmppConnection.ConnectionState.ONLINE, states.poll(10, TimeUnit.SECONDS));
        return connection;
    }

    private XmppConnection start(String user, String password, BlockingQueue<XmppConnection.ConnectionState> states) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the port is stored before the connection made below can
        // read it.
        context.getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE).edit()
                .putString("XMPP_PORT", Integer.toString(port)).commit();
        Account account = new Account(Jid.parse(user + "@" + DOMAIN), password, "test", user);
        XmppConnection connection = new XmppConnection(account, context, XmppConnection.Mode.DEFAULT);
        // Added before the thread starts so the first CONNECTING is not missed.
        connection.addStatusListener((statusAccount, state) -> states.add(state));
        connections.add(connection);
        connection.thread.start();
        return connection;
    }
}
