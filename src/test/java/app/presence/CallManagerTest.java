/*
 * Runs whole calls between two accounts on a real Prosody server. Bob's side is the app's own
 * service, CallManager and WebRtcClient; alice's side is a raw XmppConnection. Her iq handler
 * acknowledges every iq and queues each Jingle element it parses, and aliceReceives drains that
 * queue on the test thread. Incoming calls start from aliceCallsBob and are then answered,
 * declined or dropped through notification 4, the call screen or a Jingle terminate. The server,
 * the TURN credential provider and the CallManager and WebRtcClient singletons are shared across
 * tests, so each test must leave the call ended.
 */
package app.presence;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static com.tordevia.swiss.securium.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevia.swiss.securium.CallActivity;
import com.tordevia.swiss.securium.ChatActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.TestApp;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.fragments.call.CallFragment;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.TestProsody;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import app.account.token.AccountKey;
import app.account.token.SharedAccount;
import app.call.PeerCall;
import app.call.SessionState;
import app.call.jingle.element.JingleElement;
import app.call.jingle.element.VoiceContent;
import app.chat.ui.ChatFragment;
import app.chat.viewholder.CallViewHolder;
import app.chat.viewholder.RecalledMessageViewHolder;
import app.jingle.session.Jid;
import app.webrtc.WebRtcClient;
import app.xml.XmlElement;
import app.xmpp.stanza.IqStanza;
import app.xmpp.stanza.PresenceStanza;
import backend.TurnCredentialsServer;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;

/**
 * Calls over a real prosody: bob runs the app (its XMPP service, CallManager, JingleManager, the WebRTC stand-in), alice is
 * a plain XmppConnection speaking Jingle as the app's own elements write it. The TURN credentials come from the provider
 * stand-in, reached through the https proxy setting with a certificate the test JVM trusts.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallManagerTest {
    /**
     * One server serves the whole class. It starts in startServers and stops in stopServers.
     */
    private static TestProsody prosody;
    /**
     * It keeps the request lines it received in order, and a users map from access token to user
     * name. The tests read the map and change it.
     */
    private static TurnCredentialsServer provider;
    /**
     * A new controller is built for each test in bobRunsTheApp and destroyed in hangUp.
     */
    private ServiceController<XmppConnectionService> controller;
    private XmppConnectionService service;
    private Account bob;
    private XmppConnection alice;
    /**
     * Alice's connection thread fills this queue and the test thread drains it, so it must be a
     * thread-safe blocking queue.
     */
    private final BlockingQueue<JingleElement> aliceGot = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServers() throws Exception {
        prosody = new TestProsody("prosody-calls");
        SSLContext tls = com.tordevia.swiss.securium.TestTls.server();
        // The provider gets the test server TLS context, so the app's https requests to it
        // complete a TLS handshake the test JVM accepts.
        provider = new TurnCredentialsServer(tls, "relay-secret");
        // The settings that point this JVM's https at the stand-in.
        System.setProperty("https.proxyHost", "localhost");
        // The port is read from the provider once it exists, so these properties can only be set
        // after the provider starts.
        System.setProperty("https.proxyPort", Integer.toString(provider.port));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // Both proxy properties are cleared so that classes run later in the same JVM do not send
        // https requests to a stopped server.
        for (String key : new String[]{"https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
        provider.stop();
        prosody.stop();
    }

    @Before
    public void bobRunsTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        bob = TestApp.logIn(prosody, "bob");
        // The token is stored, and the provider learns it belongs to bob, before the service is
        // created. The credential request then authenticates as bob.
        // refusedTurnCredentialsEndTheCall removes this mapping to get a refusal.
        giveToken(bob, "bob-token");
        provider.users.put("bob-token", "bob");
        // The service is only created, not started. Idling the main looper runs the work it
        // posted, and waitFor then polls until bob's account is ONLINE.
        controller = Robolectric.buildService(XmppConnectionService.class, new Intent(context, XmppConnectionService.class)).create();
        service = controller.get();
        ShadowLooper.idleMainLooper();
        waitFor(() -> service.getConnectionStatus(bob.accountId) == XmppConnection.ConnectionState.ONLINE);

        // This queue records alice's status changes in order, so the two assertions below can
        // check that CONNECTING comes before ONLINE.
        BlockingQueue<XmppConnection.ConnectionState> states = new LinkedBlockingQueue<>();
        alice = new XmppConnection(new Account(Jid.parse("alice@" + TestProsody.DOMAIN), "alice-secret", "test", "alice"),
                context, XmppConnection.Mode.DEFAULT);
        alice.addStatusListener((account, state) -> states.add(state));
        // Alice acks every Jingle request as the app's JingleManager does, and keeps it.
        alice.iqHandler = (account, iq) -> {
            XmlElement jingle = iq.findChild("jingle", "urn:xmpp:jingle:1");
            if (jingle != null) {
                JingleElement element = new JingleElement();
                element.parse(jingle);
                aliceGot.add(element);
            }
            // Each iq gets a reply, Jingle or not, once any Jingle payload has been queued.
            alice.sendStanza(iq.createReply(1), null, null);
        };
        // The thread starts only after both handlers are installed, so no early iq is missed. Each
        // poll waits at most 10 seconds and returns null on timeout, which fails the assertion.
        alice.thread.start();
        assertEquals(XmppConnection.ConnectionState.CONNECTING, states.poll(10, TimeUnit.SECONDS));
        assertEquals(XmppConnection.ConnectionState.ONLINE, states.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void hangUp() {
        // Alice is null if setup failed before she was created.
        if (alice != null) {
            alice.disconnect(false);
        }
        controller.destroy();
    }

    /** The token a finished login leaves in the app's account store. */
    private static void giveToken(Account account, String token) throws Exception {
        // Builds a login record: the password, the given access token, a refresh token that is the
        // token plus "-refresh", and an expiry 3600_000 ms (one hour) from now. The store write
        // runs through offMain. It adds the record when the key is new and updates it otherwise,
        // so every test's setup can call it with the same key.
        AccountManager2 accounts = AccountManager2.getInstance();
        AccountKey key = accounts.systemAccounts.buildSyncRequest(account, true);
        SharedAccount record = new SharedAccount(key);
        record.password = account.getPassword();
        record.accessToken = token;
        record.refreshToken = token + "-refresh";
        record.accountName = account.getUsername();
        record.tokenExpiresAt = new Date(System.currentTimeMillis() + 3600_000);
        offMain(() -> {
            SharedAccount stored = accounts.systemAccounts.syncClient.accountStore.findAccount(key);
            if (stored == null) {
                accounts.systemAccounts.syncClient.accountStore.addAccountRecord(record);
            } else {
                accounts.systemAccounts.syncClient.accountStore.updateAccount(record);
            }
            return null;
        });
    }

    /** Alice calls bob: a session-initiate carrying her offer and one host candidate. */
    private String aliceCallsBob() throws Exception {
        // nanoTime makes each session id different, so a Jingle element left over from an earlier
        // call cannot match this one.
        String sid = "call" + System.nanoTime();
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        // A fixed audio-only SDP offer: one m=audio line with payload 0 as PCMU at 8000 Hz, ICE
        // ufrag "alic" and a password, and the loopback address as the connection address.
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, "v=0\r\no=- 1 1 IN IP4 " + loopback
                + "\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 0\r\na=ice-ufrag:alic\r\na=ice-pwd:alicealicealicealicealic\r\n"
                + "a=mid:audio\r\na=sendrecv\r\na=rtpmap:0 PCMU/8000\r\na=ssrc:1 msid:alicestream aliceaudio\r\n");
        // One host candidate on loopback port 50000. Its ufrag matches the offer's ice-ufrag.
        List<IceCandidate> candidates = Collections.singletonList(
                new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 " + loopback + " 50000 typ host generation 0 ufrag alic"));
        JingleElement initiate = jingle("session-initiate", sid);
        // The session state is marked SENDING_OFFER and carries the offer and the candidate, which
        // VoiceContent writes into the Jingle payload.
        initiate.customElement = new VoiceContent(new SessionState(PeerCall.CallState.SENDING_OFFER, sid, offer, candidates));
        // "1.2" is the same version alice announces in her ready reply in
        // bobCallsAliceFromTheChatAndSheHangsUp.
        initiate.setVersion("1.2");
        alice.sendIq(initiate, null);
        return sid;
    }

    /**
     * Builds an iq from alice's jid to the jid of bob's live connection, with the action, the sid,
     * and alice as initiator. When bob starts the call, callers overwrite the initiator with his.
     */
    private JingleElement jingle(String action, String sid) {
        Jid from = alice.account.getJid();
        JingleElement iq = new JingleElement();
        iq.jingle.setAttribute("action", action);
        iq.setFrom(from);
        // The recipient is taken from bob's connection at call time, so it is the jid that
        // connection actually uses.
        iq.setTo(service.connectionManager.findConnectionByJid(bob.accountId).account.getJid());
        iq.jingle.setAttribute("sid", sid);
        iq.jingle.setAttribute("initiator", from.fullJid);
        return iq;
    }

    /**
     * Polls for up to 15 s. Each round idles the main looper, so the app's posted work can send,
     * then waits 50 ms on the queue. Elements with another action are thrown away, so expected
     * actions must be asked for in the order bob sends them; the hold and resume session-info
     * checks rely on this.
     */
    private JingleElement aliceReceives(String action) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            JingleElement got = aliceGot.poll(50, TimeUnit.MILLISECONDS);
            if (got != null && action.equals(got.jingle.getAttribute("action"))) {
                return got;
            }
        }
        throw new AssertionError("alice got no " + action);
    }

    /**
     * Waits until notification 4, the ringing call, is posted, then returns it. The missed call
     * notification uses id 3.
     */
    private Notification ringing() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(4) != null);
        return shadowOf(notifications).getNotification(4);
    }

    @Test
    public void bobAnswersFromTheNotificationAndHangsUpOnTheCallScreen() throws Exception {
        String sid = aliceCallsBob();
        Notification notification = ringing();
        // Index 0 declines, as declinedCallEndsTheCallerAndIsRecorded uses it, and index 1
        // answers.
        assertEquals(2, notification.actions.length);
        waitFor(() -> provider.requests.size() > 0);
        // The incoming call makes the app fetch TURN credentials, and the first request the
        // provider saw is this GET.
        assertEquals("GET /control/turn/gen_turn_credentials", provider.requests.get(0));
        // The relay login replaces the account's own on the call's TURN server.
        waitFor(() -> WebRtcClient.getInstance().peerCall.extraIceServers.get(0).username.endsWith(":bob"));
        PeerConnection.IceServer turn = WebRtcClient.getInstance().peerCall.extraIceServers.get(0);
        // The password is checked against the one the provider computes for that username.
        assertEquals(provider.passwordFor(turn.username), turn.password);

        notification.actions[1].actionIntent.send();

        JingleElement accept = aliceReceives("session-accept");
        assertEquals(sid, accept.getSessionId());
        assertEquals("answer", accept.sdpInfo.type);
        assertTrue(accept.sdpInfo.description.contains("m=audio"));
        // lastIceState is set by CallManager, so the wait ends only once bob's side reports ICE
        // CONNECTED with alice's loopback candidate.
        waitFor(() -> CallManager.INSTANCE.lastIceState == PeerConnection.IceConnectionState.CONNECTED);

        // The call screen, as the notification's content intent opens it.
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, notification.contentIntent == null ? null
                : shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("alice@" + TestProsody.DOMAIN, ((TextView) screen.findViewById(R.id.username_tv)).getText().toString());
        screen.findViewById(R.id.mute_btn).performClick();
        // Muting disables the first local audio track, which is checked with waitFor because it
        // may not happen before performClick returns.
        waitFor(() -> !WebRtcClient.getInstance().peerCall.mediaTracks.localStream.audioTracks.get(0).enabled());
        assertTrue(CallManager.INSTANCE.isMuted());
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.speaker_btn).performClick();
        assertTrue(CallManager.INSTANCE.isSpeakerOn());
        // The camera permission is granted before the tap, so the video button goes straight to
        // the update request with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.video_btn).performClick();
        // Bob answered, so his camera waits for alice to renegotiate: she gets the update request.
        assertTrue(aliceReceives("session-info").callUpdateRequested);

        // Another app takes the audio focus: the call is held, and alice is told.
        AudioManager audio = CallManager.INSTANCE.audioRouter.getAudioManager();
        // Calls the listener of the last audio focus request directly with a transient loss, as a
        // second app taking focus would.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        JingleElement hold = aliceReceives("session-info");
        // hasOnHold says the session-info carries a hold flag, and onHoldValue true means held.
        assertTrue(hold.hasOnHold && hold.onHoldValue);
        waitFor(() -> screen.getString(R.string.on_hold).equals(((TextView) screen.findViewById(R.id.call_state_tv)).getText().toString()));
        ShadowLooper.idleMainLooper();
        // On the held call, the hold button resumes, which sends a session-info whose hold flag is
        // false.
        screen.findViewById(R.id.onhold_btn).performClick();
        JingleElement resume = aliceReceives("session-info");
        assertTrue(resume.hasOnHold && !resume.onHoldValue);

        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.hangup_btn).performClick();
        assertEquals(sid, aliceReceives("session-terminate").getSessionId());
        // The screen closes itself once CallManager no longer reports an active call.
        waitFor(() -> !CallManager.INSTANCE.isCallActive() && screen.isFinishing());
    }

    /** Bob's call screen as the ringing call's notification opens it: answer and decline are there to tap. */
    private ActivityController<CallActivity> ringingScreen(Notification notification) {
        ActivityController<CallActivity> shown = Robolectric.buildActivity(CallActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.get().findViewById(R.id.accept_call_btn).isShown());
        assertTrue(shown.get().findViewById(R.id.hangup_btn).isShown());
        assertTrue(shown.get().findViewById(R.id.video_btn).isShown());
        return shown;
    }

    /** The connected call's screen: hang-up shows, answer is gone. */
    private static void showsTheConnectedCall(CallActivity screen) throws Exception {
        // Both ICE CONNECTED and a STABLE peer call state are awaited before the buttons are
        // checked, because the screen switches its buttons only after negotiation.
        waitFor(() -> CallManager.INSTANCE.lastIceState == PeerConnection.IceConnectionState.CONNECTED
                && WebRtcClient.getInstance().peerCall.getState() == PeerCall.CallState.STABLE);
        ShadowLooper.idleMainLooper();
        assertFalse(screen.findViewById(R.id.accept_call_btn).isShown());
        assertTrue(screen.findViewById(R.id.hangup_btn).isShown());
        assertTrue(screen.findViewById(R.id.video_btn).isShown());
    }

    @Test
    public void bobAnswersTheRingingCallOnItsScreen() throws Exception {
        String sid = aliceCallsBob();
        ActivityController<CallActivity> shown = ringingScreen(ringing());
        CallActivity screen = shown.get();
        CallFragment callFragment = (CallFragment) screen.getSupportFragmentManager().findFragmentById(R.id.call_fragment_container);
        // The presenter's timeout timer exists while the call is still ringing.
        assertNotNull(callFragment.presenter.timeoutTimer);

        // Bob refuses the camera the screen asks for.
        screen.findViewById(R.id.video_btn).performClick();
        // 7001 is the request code the screen uses for the camera. The test sends the denial back
        // with the same code, and the screen answers with the no-camera toast.
        assertEquals(7001, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(7001, new String[]{android.Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.no_camera_permission), ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper();
        // Refusing the camera does not stop bob from answering an audio call.
        screen.findViewById(R.id.accept_call_btn).performClick();
        assertEquals(sid, aliceReceives("session-accept").getSessionId());
        showsTheConnectedCall(screen);

        // Now he allows the camera: one tap on video, and alice is asked to renegotiate.
        screen.findViewById(R.id.video_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The permission is granted and the result is delivered by hand, because the request is
        // not answered on its own in Robolectric.
        screen.onRequestPermissionsResult(7001, new String[]{android.Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(aliceReceives("session-info").callUpdateRequested);

        screen.findViewById(R.id.hangup_btn).performClick();
        assertEquals(sid, aliceReceives("session-terminate").getSessionId());
        waitFor(() -> !CallManager.INSTANCE.isCallActive() && screen.isFinishing());
        // The activity is taken through pause, stop and destroy, so no screen is left over for the
        // next test.
        shown.pause().stop().destroy();
    }

    @Test
    public void theNotificationAnswersWhileTheRingingScreenShows() throws Exception {
        String sid = aliceCallsBob();
        Notification notification = ringing();
        ActivityController<CallActivity> shown = ringingScreen(notification);

        // The notification's answer action works while the ringing screen is open, and that same
        // screen switches to the connected layout.
        notification.actions[1].actionIntent.send();
        assertEquals(sid, aliceReceives("session-accept").getSessionId());
        showsTheConnectedCall(shown.get());
        shown.get().findViewById(R.id.hangup_btn).performClick();
        assertEquals(sid, aliceReceives("session-terminate").getSessionId());
        shown.pause().stop().destroy();
    }

    @Test
    public void bobDeclinesOnTheRingingScreen() throws Exception {
        String sid = aliceCallsBob();
        ActivityController<CallActivity> shown = ringingScreen(ringing());

        // On the ringing screen the hang-up button declines, which terminates the session with
        // alice.
        shown.get().findViewById(R.id.hangup_btn).performClick();
        assertEquals(sid, aliceReceives("session-terminate").getSessionId());
        // After a decline CallManager holds no call at all, which is stronger than an inactive
        // one.
        waitFor(() -> !CallManager.INSTANCE.hasCall() && shown.get().isFinishing());
        shown.pause().stop().destroy();
    }

    @Test
    public void aliceGivingUpWhileBobsPhoneRingsLeavesAMissedCall() throws Exception {
        String sid = aliceCallsBob();
        ringing();

        // Alice terminates before bob answers, using the same sid as her initiate.
        JingleElement terminate = jingle("session-terminate", sid);
        alice.sendIq(terminate, null);

        waitFor(() -> !CallManager.INSTANCE.hasCall());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 3 is the missed call, titled with alice's jid and worded with the
        // missed_calls string.
        Notification missed = shadowOf(notifications).getNotification(3);
        assertNotNull(missed);
        assertEquals("alice@" + TestProsody.DOMAIN, shadowOf(missed).getContentTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.missed_calls), shadowOf(missed).getContentText().toString());

        // Bob's chat with alice shows the call as an incoming one.
        ChatActivity chatScreen = openChat();
        // callRow returns null until the row is bound. String.valueOf turns that into "null",
        // which fails startsWith, so waitFor keeps retrying.
        waitFor(() -> String.valueOf(callRow(chatScreen, CallViewHolder.class)).startsWith("Incoming audio call"));
    }

    @Test
    public void declinedCallEndsTheCallerAndIsRecorded() throws Exception {
        String sid = aliceCallsBob();

        ringing().actions[0].actionIntent.send();

        JingleElement terminate = aliceReceives("session-terminate");
        assertEquals(sid, terminate.getSessionId());
        // By the time alice holds the terminate, bob's CallManager already has no call.
        assertFalse(CallManager.INSTANCE.hasCall());
        // Looks up bob's conversation with alice and, only if it exists, searches its messages for
        // one with status 5 and no text.
        waitFor(() -> offMain(() -> {
            Conversation conversation = AppDatabase.Companion.getCallDao().find(bob.accountId, "alice@" + TestProsody.DOMAIN);
            if (conversation == null) {
                return false;
            }
            for (ChatMessage message : AppDatabase.Companion.getMessageDao().findByConversationId(conversation.conversationId)) {
                if (message.getStatus() == 5 && message.getText() == null) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void refusedTurnCredentialsEndTheCall() throws Exception {
        // Without the token mapping the provider refuses the credential request with 401. The app
        // then shows that status as a toast and terminates the incoming call.
        provider.users.remove("bob-token");
        String sid = aliceCallsBob();

        assertEquals(sid, aliceReceives("session-terminate").getSessionId());
        assertEquals("Unsuccessful status code: 401", ShadowToast.getTextOfLatestToast());
        assertFalse(CallManager.INSTANCE.hasCall());
    }

    @Test
    public void bobCallsAliceFromTheChatAndSheHangsUp() throws Exception {
        // Alice is online, and answers the ready check as the app does: a ready notice to the asking device.
        BlockingQueue<Jid> readyChecks = new LinkedBlockingQueue<>();
        // Alice answers each ready-check message with an iq to its sender that carries a ready
        // element with version "1.2", and records the sender.
        alice.messageHandler = (account, message) -> {
            if (message.findChild("ready-check", "ch.securium.swiss") != null) {
                readyChecks.add(message.getFrom());
                IqStanza ready = new IqStanza(0);
                ready.setTo(message.getFrom());
                ready.addChild("ready", "ch.securium.swiss").setAttribute("version", "1.2");
                alice.sendIq(ready, null);
            }
        };
        // Alice announces herself available before bob dials.
        alice.sendStanza(new PresenceStanza(), null, null);
        ChatActivity chatScreen = openChat();

        shadowOf(chatScreen).clickMenuItem(R.id.action_call);

        // Bob's ready check reaches alice before his session-initiate does.
        waitFor(() -> !readyChecks.isEmpty());
        JingleElement initiate = aliceReceives("session-initiate");
        assertEquals("offer", initiate.sdpInfo.type);
        // The call screen while it dials: hang-up to tap, no answer.
        ActivityController<CallActivity> dialing = Robolectric.buildActivity(CallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(dialing.get().findViewById(R.id.hangup_btn).isShown());
        assertFalse(dialing.get().findViewById(R.id.accept_call_btn).isShown());
        String sid = initiate.getSessionId();
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        // The answer uses the same fixed SDP fields as alice's offer, but the o= line has session
        // id 2 and there is no ssrc line. Its candidate uses port 50001.
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, "v=0\r\no=- 2 1 IN IP4 " + loopback
                + "\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 0\r\na=ice-ufrag:alic\r\na=ice-pwd:alicealicealicealicealic\r\n"
                + "a=mid:audio\r\na=sendrecv\r\na=rtpmap:0 PCMU/8000\r\n");
        JingleElement accept = jingle("session-accept", sid);
        // Bob started this session, so the initiator is copied from his initiate in place of the
        // alice jid that jingle() sets.
        accept.jingle.setAttribute("initiator", initiate.jingle.getAttribute("initiator"));
        accept.customElement = new VoiceContent(new SessionState(PeerCall.CallState.SENDING_ANSWER, sid, answer, Collections.singletonList(
                new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 " + loopback + " 50001 typ host generation 0 ufrag alic"))));
        accept.setVersion("1.2");
        alice.sendIq(accept, null);
        waitFor(() -> CallManager.INSTANCE.lastIceState == PeerConnection.IceConnectionState.CONNECTED);
        // Once ICE connects, the call session status is 0.
        assertEquals(0, CallManager.INSTANCE.callSession.getStatus());

        JingleElement terminate = jingle("session-terminate", sid);
        // The terminate keeps bob as initiator, as the accept did, so it matches his session.
        terminate.jingle.setAttribute("initiator", initiate.jingle.getAttribute("initiator"));
        alice.sendIq(terminate, null);
        waitFor(() -> !CallManager.INSTANCE.isCallActive());
        // The chat shows the call as an outgoing audio call.
        waitFor(() -> String.valueOf(callRow(chatScreen, RecalledMessageViewHolder.class)).startsWith("Outgoing audio call"));
        dialing.pause().stop().destroy();
    }

    /** Bob's chat with alice, opened as the app opens it, with the app's service bound. */
    private ChatActivity openChat() throws Exception {
        // The service is bound before the chat opens. The conversation is looked up or created
        // inside offMain, and its id opens the chat screen.
        TestApp.bindService(service);
        Conversation chat = offMain(() -> AppDatabase.Companion.getCallDao()
                .getOrCreateConversation("alice", bob.accountId, "alice@" + TestProsody.DOMAIN, false));
        ChatActivity chatScreen = TestApp.openChat(bob.accountId, chat.conversationId).get();
        ShadowLooper.idleMainLooper();
        return chatScreen;
    }

    /** The description on the chat's call row of the given kind (its holder, incoming or outgoing call), or null. */
    private static String callRow(ChatActivity chatScreen, Class<?> holder) {
        // Idles the looper 100 ms, then measures and lays out the list at exactly 1080 by 1920, so
        // it has bound child rows to read. It returns the text of the first row whose holder is an
        // instance of the given class, or null when none is.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ChatFragment fragment = (ChatFragment) chatScreen.getSupportFragmentManager().findFragmentByTag("chatFragment");
        RecyclerView list = fragment.requireView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
            if (holder.isInstance(row)) {
                return ((TextView) row.itemView.findViewById(R.id.messageText)).getText().toString();
            }
        }
        return null;
    }
}
