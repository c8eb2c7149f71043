/*
 * Checks that a push-token refresh reaches the server in the presence of alice's logged-in
 * session. One prosody runs for the whole class; the test logs alice in and starts
 * XmppConnectionService, then opens a second connection for alice under the resource "other" that
 * collects every presence carrying a push child. After the queue is emptied, it fires the
 * token-refresh intent at FcmInstanceIdService and expects a "register" push whose token matches
 * Firebase's. Each step needs the one before it: the service must be online before the second
 * session listens, and the listener must be quiet before the refresh.
 */
package com.tordevia.swiss.securium.fcm;

import static com.tordevia.swiss.securium.TestApp.logIn;
import static com.tordevia.swiss.securium.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.TestProsody;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import org.junit.AfterClass;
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

import app.jingle.session.Jid;
import app.xml.XmlElement;
import app.xmpp.factory.PresenceBuilder;
import app.xmpp.listeners.PresenceListener;
import app.xmpp.stanza.PresenceStanza;

/** A new push token reaches the server in the logged-in account's presence. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FcmInstanceIdServiceTest {
    /**
     * One server for the class, started before its first test and stopped after its last.
     */
    private static TestProsody prosody;

    @BeforeClass
    public static void startProsody() throws Exception {
        // The server's files go under target/prosody-push.
        prosody = new TestProsody("prosody-push");
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        prosody.stop();
    }

    @Test
    public void tokenRefreshSendsPresenceWithTheToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account alice = logIn(prosody, "alice");
        ServiceController<XmppConnectionService> controller = com.tordevia.swiss.securium.TestApp.startService(alice);
        XmppConnectionService service = controller.get();

        // alice's other device sees the presence of her logged-in resource
        BlockingQueue<XmlElement> pushes = new LinkedBlockingQueue<>();
        // A separate connection for the same account; the different resource makes it a second
        // session that sees the first one's presence.
        XmppConnection other = new XmppConnection(new Account(Jid.parse("alice@" + TestProsody.DOMAIN + "/other"),
                "alice-secret", "test", "alice"), context, XmppConnection.Mode.DEFAULT);
        // Only presences with a push child in the push namespace are queued; any other presence is
        // dropped.
        other.presenceHandler = new PresenceListener() {
            @Override
            public void onPresence(Account account, PresenceStanza presence) {
                XmlElement push = presence.getChild("push", PresenceBuilder.NS_PUSH);
                if (push != null) {
                    pushes.add(push);
                }
            }
        };
        other.thread.start();
        waitFor(() -> other.getStatus() == XmppConnection.ConnectionState.ONLINE);
        // An initial presence is needed before the server routes the account's other resources'
        // presence to this session (RFC 6121).
        other.sendStanza(new PresenceStanza(), null, null);
        // Waiting and then clearing drops any push presence the service sent at login, so the poll
        // below can only be satisfied by the refresh.
        Thread.sleep(500);
        pushes.clear();

        // Starts the service as the platform would, with the refresh action, flags 0 and start id
        // 1.
        Robolectric.buildService(FcmInstanceIdService.class, new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH))
                .create().startCommand(0, 1);

        // Null after 10 s means no push presence arrived, and assertNotNull fails.
        XmlElement push = pushes.poll(10, TimeUnit.SECONDS);
        assertNotNull(push);
        assertEquals(FirebaseInstanceId.l().a(), push.getAttribute("token"));
        assertEquals("register", push.getAttribute("action"));
        other.disconnect(false);
        controller.destroy();
    }
}
