/*
 * Integration tests run the app's XMPP service under Robolectric against one Prosody server that
 * is started once for the whole class. Before each test, startService saves the server port and
 * alice's account, marks her as the current account and creates the service; setup then waits for
 * her to be ONLINE and opens a plain XmppConnection for bob whose incoming messages go into
 * bobReceived. Each test drives either the service or bob, then checks bob's queue or polls the
 * Room database through waitFor and offMain. Several tests destroy the service and call
 * startService again, which replaces controller, service and alice, so @After always destroys the
 * latest controller.
 */
package com.tordevia.swiss.securium.xmpp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import static com.tordevia.swiss.securium.TestApp.offMain;
import static com.tordevia.swiss.securium.TestApp.waitFor;
import com.tordevia.swiss.securium.xmpp.TestProsody;
import com.tordevia.swiss.securium.xmpp.XmppConnection;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.presence.ChatStateStore;
import app.xml.XmlElement;
import app.xmpp.chat.ChatClient;
import app.xmpp.service.ChatService;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import app.jingle.session.Jid;
import app.presence.AccountManager2;
import app.xmpp.listeners.PresenceListener;
import app.xmpp.stanza.IqStanza;
import app.xmpp.stanza.MessageStanza;
import app.xmpp.stanza.PresenceStanza;

/**
 * The app's XMPP service, created as Android creates it, logs in the current account stored in the
 * app's database against a real prosody and carries one-to-one messages both ways; bob is a plain
 * XmppConnection.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XmppConnectionServiceTest {
    /**
     * One server shared by every test in the class, so what a test leaves on it (archive, roster,
     * vCard, bookmarks) is still there for later tests.
     */
    private static TestProsody prosody;
    private ServiceController<XmppConnectionService> controller;
    private XmppConnectionService service;
    /**
     * A new Account object is built and inserted on every startService call.
     */
    private Account alice;
    private XmppConnection bob;
    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty queue;
     * every poll on it waits at most 10 seconds and returns null on timeout.
     */
    private final BlockingQueue<MessageStanza> bobReceived = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startProsody() throws Exception {
        prosody = new TestProsody("prosody-service");
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        prosody.stop();
    }

    @Before
    public void loginAliceThroughTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startService("alice-secret");
        // Every test assumes it starts with alice online through the service, so setup blocks here
        // until the service reports ONLINE for her account.
        waitFor(() -> service.getConnectionStatus(alice.accountId) == XmppConnection.ConnectionState.ONLINE);

        // available, so the server hands bob messages sent to his bare JID
        bob = prosody.peer("bob", (account, message) -> bobReceived.add(message));
    }

    /** Alice's account stored as the current one, and the service created as Android creates it. */
    private void startService(String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The port must be in the "SettingsHolder" preferences before the service is created, so
        // the service connects to this test server's port; commit writes it synchronously, so the
        // value is there before create runs.
        context.getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE).edit()
                .putString("XMPP_PORT", Integer.toString(prosody.port)).commit();
        alice = new Account(Jid.parse("alice@" + TestProsody.DOMAIN), password, "test", "alice");
        // Database calls in this class always go through offMain, and this insert has to finish
        // before the service is created and looks for the account.
        offMain(() -> { AppDatabase.Companion.getAccountDao().insert(alice); return null; });
        // The current account is set after the row is stored, so it refers to an account that
        // already exists in the database.
        AccountManager2.getInstance().setCurrentAccount(alice);
        // create runs only onCreate; no start command is delivered here, and only the network test
        // sends one later.
        controller = Robolectric.buildService(XmppConnectionService.class,
                new Intent(context, XmppConnectionService.class)).create();
        service = controller.get();
        // Runs the work that onCreate posted to the main looper, which the login depends on.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void disconnect() {
        // bob stays null when setup fails before the peer is created, and this check keeps
        // teardown from throwing in that case.
        if (bob != null) {
            bob.disconnect(false);
        }
        controller.destroy();
    }

    @Test
    public void loginStoresOnlineState() throws Exception {
        // Checks the state kept in the account row, not the service's in-memory status that setup
        // already waited for.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).connectionState)
                == XmppConnection.ConnectionState.ONLINE);
    }

    @Test
    public void messageSentThroughTheServiceReachesThePeer() throws Exception {
        MessageStanza message = new MessageStanza();
        message.setMessageType(0, null);
        message.setAttribute("to", "bob@" + TestProsody.DOMAIN);
        message.addChild("body").content = "hi bob";

        service.sendStanzaTo(alice.accountId, message);

        // Null after 10 seconds with nothing delivered, and the assertNotNull below reports that
        // case.
        MessageStanza got = bobReceived.poll(10, TimeUnit.SECONDS);
        assertNotNull(got);
        assertEquals("hi bob", got.getBody());
        // Only the bare JID is compared, because the sender's resource is not checked.
        assertEquals("alice@" + TestProsody.DOMAIN, got.getFrom().bareJid);
    }

    @Test
    public void messageFromThePeerIsStoredForTheAccount() throws Exception {
        MessageStanza message = new MessageStanza();
        message.setMessageType(0, null);
        message.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        message.addChild("body").content = "hi alice";

        bob.sendStanza(message, null, null);

        // The row is looked up by the id of the stanza bob sent, so the stored message must keep
        // the stanza id under alice's account.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId())) != null);
        // Read again after waitFor returns, because waitFor gives back only the outcome of the
        // check and not the row.
        ChatMessage stored = offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId()));
        assertEquals("hi alice", stored.text);
    }

    @Test
    public void editAndDeleteReachThePeerAndItsDatabase() throws Exception {
        // alice's app edits and deletes a message she sent: bob gets the app's change stanzas
        Conversation withBob = offMain(() -> AppDatabase.Companion.getCallDao()
                .getOrCreate("bob", alice, "bob@" + TestProsody.DOMAIN, false));
        ChatMessage sent = new ChatMessage(UUID.randomUUID().toString(), withBob, "hello", 0, 2);
        service.editMessage(withBob, sent);
        // If nothing arrives within 10 seconds, poll returns null and this line throws;
        // findChildNs matches both the element name and its namespace.
        XmlElement edit = bobReceived.poll(10, TimeUnit.SECONDS).findChildNs("change", "securium:editing:message");
        assertEquals("edit", edit.getAttribute("type"));
        assertEquals(sent.uuid, edit.getAttribute("id"));
        assertEquals("hello", edit.getChild("body").content);
        // The delete uses the same ChatMessage, so its id has to match the id in the edit received
        // above.
        service.deleteMessage(withBob, sent);
        XmlElement delete = bobReceived.poll(10, TimeUnit.SECONDS).findChildNs("change", "securium:editing:message");
        assertEquals("delete", delete.getAttribute("type"));
        assertEquals(sent.uuid, delete.getAttribute("id"));

        // the same stanzas from bob's app reach alice's database: first a message of bob's, then its edit and delete
        MessageStanza message = new MessageStanza();
        message.setMessageType(0, null);
        message.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        message.addChild("body").content = "see you at 5";
        bob.sendStanza(message, null, null);
        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId())) != null);
        // The element bob received is reused as bob's own change, pointed at bob's message id, so
        // the same wire format is tested in the other direction.
        edit.setAttribute("id", message.getId());
        edit.getChild("body").content = "see you at 6";
        // changeTo adds this same element object as a child, so the id and body set above are the
        // ones that get sent.
        bob.sendStanza(changeTo("alice@" + TestProsody.DOMAIN, edit), null, null);
        // Waits for the edited flag, then reads the text that the edit replaced.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId())).textEdited);
        assertEquals("see you at 6", offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId())).text);

        delete.setAttribute("id", message.getId());
        bob.sendStanza(changeTo("alice@" + TestProsody.DOMAIN, delete), null, null);
        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId())).remoteDeleted);
        // After a remote delete the row is kept, flagged remoteDeleted, and its text is null.
        assertNull(offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId())).text);
    }

    /**
     * Builds a message to the given address and adds the given element object itself as its child,
     * without a copy, so later changes to that element are also seen in this stanza.
     */
    private static MessageStanza changeTo(String to, XmlElement change) {
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(0, null);
        stanza.setAttribute("to", to);
        stanza.children.add(change);
        return stanza;
    }

    @Test
    public void messagesSentWhileAwayComeFromTheArchiveOnConnect() throws Exception {
        // the sync of this session done, alice goes away from the app; her other device is online
        Account before = alice;
        // The first session's sync must be recorded before the service stops, so that the message
        // sent below falls after that sync.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(before.accountId).lastSync) != null);
        // The connection is kept so the test can wait for its socket to close once the service is
        // destroyed.
        XmppConnection first = service.connectionManager.findConnection(alice);
        controller.destroy();
        waitFor(() -> first.socket.isClosed());
        BlockingQueue<MessageStanza> otherDevice = new LinkedBlockingQueue<>();
        // A second session of alice on the server stands in for her other device.
        XmppConnection phone = prosody.peer("alice", (account, got) -> otherDevice.add(got));
        MessageStanza message = new MessageStanza();
        message.setMessageType(0, null);
        message.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        message.addChild("body").content = "while you were away";
        bob.sendStanza(message, null, null);
        // delivered there, so the server keeps it in the archive only, not for the app's next login
        MessageStanza delivered;
        // Other stanzas sent to the phone are skipped until bob's message id arrives; a 10-second
        // timeout returns null, which ends the loop and fails the assertNotNull.
        do {
            delivered = otherDevice.poll(10, TimeUnit.SECONDS);
        } while (delivered != null && !message.getId().equals(delivered.getId()));
        assertNotNull(delivered);
        phone.disconnect(false);

        // A fresh service with the same password, so on login the message can only come from the
        // archive sync.
        startService("alice-secret");

        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId())) != null);
        ChatMessage stored = offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId()));
        assertEquals("while you were away", stored.text);
        // The archived message must be filed under the conversation with bob's bare JID.
        Conversation withBob = offMain(() -> AppDatabase.Companion.getCallDao().find(alice.accountId, "bob@" + TestProsody.DOMAIN));
        assertEquals(withBob.conversationId, stored.conversationId);
        // No conversation may be created for the server's domain JID itself.
        assertNull(offMain(() -> AppDatabase.Companion.getCallDao().find(alice.accountId, TestProsody.DOMAIN)));
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).lastSync) != null);
    }

    @Test
    public void archiveAuditKeepsTheMessagesOfChatsItDoesNotFetch() throws Exception {
        // Waits for the connect sync to finish before lastSync is moved back, so that sync cannot
        // overwrite the older date.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).lastSync) != null);
        // a chat with a contact of another server, whose history the sync skips
        Conversation withCarol = offMain(() -> AppDatabase.Companion.getCallDao()
                .getOrCreate("carol", alice, "carol@elsewhere.example", false));
        ChatMessage kept = new ChatMessage(UUID.randomUUID().toString(), withCarol, "hi carol", 0, 10);
        // a sync older than ten minutes checks the stored messages against the whole history
        Date hourAgo = new Date(System.currentTimeMillis() - 3600000L);
        // The insert, the lastSync change and the re-read run in one offMain block, so syncAccount
        // gets the account with the hour-old lastSync.
        Account stored = offMain(() -> {
            AppDatabase.Companion.getMessageDao().insert(kept);
            AppDatabase.Companion.getAccountDao().updateLastSync(alice.accountId, hourAgo);
            return AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId);
        });
        // The sync is called directly, without a reconnect, with the account that was just
        // re-read.
        offMain(() -> { service.archiveFetcher.syncAccount(stored); return null; });

        // A lastSync within the last 60,000 ms, one minute, shows that the sync started above ran
        // to the end.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).lastSync)
                .after(new Date(System.currentTimeMillis() - 60000L)));
        // Carol's message, from a chat whose history the sync skips, must still be present after
        // the audit.
        assertNotNull(offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, kept.uuid)));
    }

    @Test
    public void wrongPasswordEndsInTheUnauthorizedErrorTheScreensShow() throws Exception {
        // The working session is stopped first, so the only login that runs is the one with the
        // wrong password.
        controller.destroy();

        startService("wrong");

        // The status subject is static on XmppConnectionService, so it is read from the class
        // rather than from the service instance.
        waitFor(() -> XmppConnectionService.getStatusSubject().getValue().status
                == ChatService.LoginResult.Status.ERROR_UNAUTHORIZED);
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).connectionState)
                == XmppConnection.ConnectionState.UNAUTHORIZED);
        // a refused password is not retried
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After ten seconds of main-looper time no retry has been counted, because the refused
        // login is not retried.
        assertEquals(0, service.connectionManager.retryCount);
        assertEquals(XmppConnection.ConnectionState.UNAUTHORIZED, service.getConnectionStatus(alice.accountId));
    }

    @Test
    public void droppedConnectionIsReconnected() throws Exception {
        XmppConnection first = service.connectionManager.findConnection(alice);

        // Restarting the server drops alice's live connection without stopping the service.
        prosody.restart();

        waitFor(() -> first.getState() != XmppConnection.ConnectionState.ONLINE);
        // Each check moves the main looper on by one second of fake time, so reconnect work
        // scheduled on it gets to run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return service.getConnectionStatus(alice.accountId) == XmppConnection.ConnectionState.ONLINE;
        });
        // The reconnect must create a new XmppConnection object instead of reusing the dropped
        // one.
        assertNotSame(first, service.connectionManager.findConnection(alice));
        // The retry count is 0 again after the reconnect succeeds.
        assertEquals(0, service.connectionManager.retryCount);
    }

    @Test
    public void markersAndTypingStatesReachThePeerAndAreStored() throws Exception {
        String bobJid = "bob@" + TestProsody.DOMAIN;
        // bob's markable message with a receipt request is answered with both
        MessageStanza message = new MessageStanza();
        message.setMessageType(0, null);
        message.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        message.addChild("body").content = "did you get this?";
        // Asks for both a chat marker and a delivery receipt, so two separate answers are
        // expected.
        message.addChild("markable", "urn:xmpp:chat-markers:0");
        message.addChild("request", "urn:xmpp:receipts");
        bob.sendStanza(message, null, null);
        // bobGets throws away each stanza that lacks the wanted child, so the marker must arrive
        // first and in a stanza of its own, or the receipt check below fails.
        assertEquals(message.getId(), bobGets("received", "urn:xmpp:chat-markers:0").getAttribute("id"));
        assertEquals(message.getId(), bobGets("received", "urn:xmpp:receipts").getAttribute("id"));

        // alice reads it: the displayed marker goes to bob
        ChatMessage got = offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId()));
        Conversation withBob = offMain(() -> AppDatabase.Companion.getCallDao().find(alice.accountId, bobJid));
        // Marking the stored message as read must send bob a displayed marker that carries his
        // original stanza id.
        service.sendReceipt(withBob, got);
        assertEquals(message.getId(), bobGets("displayed", "urn:xmpp:chat-markers:0").getAttribute("id"));

        // bob's delivery and read markers of alice's message are stored
        ChatMessage sent = new ChatMessage(UUID.randomUUID().toString(), withBob, "yes", 0, 2);
        // Alice's message has to be stored first, so that bob's markers have a row to update by
        // its uuid.
        offMain(() -> { AppDatabase.Companion.getMessageDao().insert(sent); return null; });
        bob.sendStanza(marker("received", sent.uuid), null, null);
        // Waits until the received marker sets the stored status to 7; the displayed marker below
        // must then set it to 8.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, sent.uuid)).status == 7);
        bob.sendStanza(marker("displayed", sent.uuid), null, null);
        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, sent.uuid)).status == 8);

        // typing states both ways
        new ChatClient(service).sendTypingState(withBob, true);
        assertNotNull(bobGets("composing", "http://jabber.org/protocol/chatstates"));
        bob.sendStanza(chatState("composing"), null, null);
        // usersByConversation is keyed by bob's bare JID; getOrDefault with an empty set keeps the
        // check from throwing before any entry exists.
        waitFor(() -> ChatStateStore.getInstance().getConversationState(alice.accountId).usersByConversation
                .getOrDefault(bobJid, java.util.Collections.emptySet()).contains(bobJid));
        bob.sendStanza(chatState("paused"), null, null);
        // A paused state must take bob out of the set again.
        waitFor(() -> !ChatStateStore.getInstance().getConversationState(alice.accountId).usersByConversation
                .getOrDefault(bobJid, java.util.Collections.emptySet()).contains(bobJid));
    }

    /**
     * Polls for up to 10 seconds per stanza and drops each one without the wanted child; it throws
     * AssertionError once a poll times out, which makes the order of stanzas bob receives matter.
     */
    private XmlElement bobGets(String name, String xmlns) throws InterruptedException {
        for (MessageStanza got = bobReceived.poll(10, TimeUnit.SECONDS); got != null; got = bobReceived.poll(10, TimeUnit.SECONDS)) {
            if (got.findChildNs(name, xmlns) != null) {
                return got.findChildNs(name, xmlns);
            }
        }
        throw new AssertionError("bob got no " + name);
    }

    /**
     * A chat marker from bob to alice that names one of her message ids.
     */
    private static MessageStanza marker(String name, String id) {
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(0, null);
        stanza.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        stanza.addChild(name, "urn:xmpp:chat-markers:0").setAttribute("id", id);
        return stanza;
    }

    /**
     * A chat state from bob to alice carrying only the named state element.
     */
    private static MessageStanza chatState(String state) {
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(0, null);
        stanza.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        stanza.addChild(state, "http://jabber.org/protocol/chatstates");
        return stanza;
    }

    @Test
    public void rosterNicknameAndBookmarksComeOnConnectAndPresenceIsStored() throws Exception {
        // The service is stopped so that alice's only session while the server data is written is
        // the one opened below.
        controller.destroy();
        // alice's other device keeps her roster, vCard and bookmarks on the server
        XmppConnection otherDevice = new XmppConnection(new Account(Jid.parse("alice@" + TestProsody.DOMAIN), "alice-secret", "test", "alice"),
                RuntimeEnvironment.getApplication(), XmppConnection.Mode.DEFAULT);
        BlockingQueue<XmppConnection.ConnectionState> states = new LinkedBlockingQueue<>();
        // The listener records every state change, and the checks below expect CONNECTING first
        // and then ONLINE.
        otherDevice.addStatusListener((account, state) -> states.add(state));
        otherDevice.thread.start();
        try {
            assertEquals(XmppConnection.ConnectionState.CONNECTING, states.poll(10, TimeUnit.SECONDS));
            assertEquals(XmppConnection.ConnectionState.ONLINE, states.poll(10, TimeUnit.SECONDS));
            IqStanza roster = new IqStanza(0);
            XmlElement item = roster.addChild("query", "jabber:iq:roster").addChild("item");
            item.setAttribute("jid", "bob@" + TestProsody.DOMAIN);
            item.setAttribute("name", "Bob");
            IqStanza vcard = new IqStanza(0);
            vcard.addChild("vCard", "vcard-temp").addChild("FN").content = "Alice Liddell";
            IqStanza bookmarks = new IqStanza(0);
            // The bookmark is published to the pubsub node storage:bookmarks, holding one
            // conference item.
            XmlElement conference = bookmarks.addChild("pubsub", "http://jabber.org/protocol/pubsub").addChild("publish");
            conference.setAttribute("node", "storage:bookmarks");
            conference = conference.addChild("item").addChild("storage", "storage:bookmarks").addChild("conference");
            conference.setAttribute("jid", "room@conference." + TestProsody.DOMAIN);
            // Each set is sent in turn and must get its reply within 10 seconds before the next
            // one is sent; the reply itself is printed as the message if its type does not match.
            for (IqStanza set : new IqStanza[] {roster, vcard, bookmarks}) {
                BlockingQueue<IqStanza> replies = new LinkedBlockingQueue<>();
                otherDevice.sendIq(set, (account, reply) -> replies.add(reply));
                IqStanza reply = replies.poll(10, TimeUnit.SECONDS);
                assertEquals(String.valueOf(reply), 1, reply.getType());
            }
        } finally {
            // Disconnects even when an assertion fails, so no second session of alice stays on the
            // server.
            otherDevice.disconnect(false);
        }
        // as a fresh sign-in leaves it: the roster not fetched yet
        app.settings2.SettingsHolder.getGlobalInstance().setAlreadyFetchedRoster(false);

        // The new service must pull the roster, the vCard and the bookmarks on connect.
        startService("alice-secret");

        waitFor(() -> offMain(() -> AppDatabase.Companion.getSessionDao().find(alice.accountId, "bob@" + TestProsody.DOMAIN)) != null);
        // The roster name is stored as the contact's serverName.
        assertEquals("Bob", offMain(() -> AppDatabase.Companion.getSessionDao().find(alice.accountId, "bob@" + TestProsody.DOMAIN)).serverName);
        waitFor(() -> "Alice Liddell".equals(offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).fullName)));
        waitFor(() -> offMain(() -> AppDatabase.Companion.getCallDao().find(alice.accountId, "room@conference." + TestProsody.DOMAIN)) != null);
        // The bookmarked room becomes a conversation of type 1.
        assertEquals(1, offMain(() -> AppDatabase.Companion.getCallDao().find(alice.accountId, "room@conference." + TestProsody.DOMAIN)).type);

        // A presence with no type attribute is an available presence.
        PresenceStanza available = new PresenceStanza();
        available.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        bob.sendStanza(available, null, null);
        waitFor(() -> offMain(() -> AppDatabase.Companion.getSessionDao().find(alice.accountId, "bob@" + TestProsody.DOMAIN)).status == Contact.Status.ONLINE);
        // bob leaves: offline, not away
        available.setAttribute("type", "unavailable");
        bob.sendStanza(available, null, null);
        waitFor(() -> offMain(() -> AppDatabase.Companion.getSessionDao().find(alice.accountId, "bob@" + TestProsody.DOMAIN)).status == Contact.Status.OFFLINE);
    }

    @Test
    public void networkReturningStartsTheServiceWhichReconnectsWithoutWaitingForTheBackoff() throws Exception {
        XmppConnection first = service.connectionManager.findConnection(alice);
        prosody.restart();
        // Waits until the dropped connection is neither online nor in the middle of connecting, so
        // the reconnect has to come from the network event.
        waitFor(() -> first.getState() != XmppConnection.ConnectionState.ONLINE
                && first.getState() != XmppConnection.ConnectionState.CONNECTING);
        // Clears the record of started services, so the next started service can only come from
        // the broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // Android tells the app the network is back; the receiver the app registered starts the service
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The broadcast carries a connected Wi-Fi NetworkInfo, and the app's registered receiver
        // must react to it by starting the service.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        // The broadcast reaches the receivers only when the main looper runs.
        ShadowLooper.idleMainLooper();
        // Null when no service was started, and the check below then throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(XmppConnectionService.class.getName(), started.getComponent().getClassName());
        // The start command goes to the service instance that already exists, not to a new one.
        controller.withIntent(started).startCommand(0, 1);

        // The main looper's clock is never moved on here, so a reconnect that waited for a backoff
        // delay would not happen.
        waitFor(() -> service.getConnectionStatus(alice.accountId) == XmppConnection.ConnectionState.ONLINE);
        assertNotSame(first, service.connectionManager.findConnection(alice));
    }
}
