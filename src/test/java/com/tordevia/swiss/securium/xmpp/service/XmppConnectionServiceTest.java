package com.tordevia.swiss.securium.xmpp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import chat.message.model.ChatMessage;
import app.jingle.session.Jid;
import app.presence.AccountManager2;
import app.xmpp.listeners.PresenceListener;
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
    private static TestProsody prosody;
    private ServiceController<XmppConnectionService> controller;
    private XmppConnectionService service;
    private Account alice;
    private XmppConnection bob;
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
        context.getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE).edit()
                .putString("XMPP_PORT", Integer.toString(prosody.port)).commit();
        alice = new Account(Jid.parse("alice@" + TestProsody.DOMAIN), "alice-secret", "test", "alice");
        offMain(() -> { AppDatabase.Companion.getAccountDao().insert(alice); return null; });
        AccountManager2.getInstance().setCurrentAccount(alice);
        controller = Robolectric.buildService(XmppConnectionService.class,
                new Intent(context, XmppConnectionService.class)).create();
        service = controller.get();
        ShadowLooper.idleMainLooper();
        waitFor(() -> service.getConnectionStatus(alice.accountId) == XmppConnection.ConnectionState.ONLINE);

        BlockingQueue<XmppConnection.ConnectionState> states = new LinkedBlockingQueue<>();
        bob = new XmppConnection(new Account(Jid.parse("bob@" + TestProsody.DOMAIN), "bob-secret", "test", "bob"),
                context, XmppConnection.Mode.DEFAULT);
        bob.addStatusListener((account, state) -> states.add(state));
        bob.messageHandler = (account, message) -> bobReceived.add(message);
        bob.thread.start();
        assertEquals(XmppConnection.ConnectionState.CONNECTING, states.poll(10, TimeUnit.SECONDS));
        assertEquals(XmppConnection.ConnectionState.ONLINE, states.poll(10, TimeUnit.SECONDS));
        // Available, so the server hands bob messages sent to his bare JID.
        BlockingQueue<String> ownPresence = new LinkedBlockingQueue<>();
        bob.presenceHandler = new PresenceListener() {
            @Override
            public void onPresence(Account account, PresenceStanza presence) {
                ownPresence.add(presence.getFrom().bareJid);
            }
        };
        bob.sendStanza(new PresenceStanza(), null, null);
        assertEquals("bob@" + TestProsody.DOMAIN, ownPresence.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void disconnect() {
        if (bob != null) {
            bob.disconnect(false);
        }
        controller.destroy();
    }

    @Test
    public void loginStoresOnlineState() throws Exception {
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

        MessageStanza got = bobReceived.poll(10, TimeUnit.SECONDS);
        assertNotNull(got);
        assertEquals("hi bob", got.getBody());
        assertEquals("alice@" + TestProsody.DOMAIN, got.getFrom().bareJid);
    }

    @Test
    public void messageFromThePeerIsStoredForTheAccount() throws Exception {
        MessageStanza message = new MessageStanza();
        message.setMessageType(0, null);
        message.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        message.addChild("body").content = "hi alice";

        bob.sendStanza(message, null, null);

        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId())) != null);
        ChatMessage stored = offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, message.getId()));
        assertEquals("hi alice", stored.text);
    }
}
