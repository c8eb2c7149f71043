/*
 * Runs OTR end to end between alice, driven through the app's XMPP service and screens, and bob,
 * whose OTR hub and raw connection live inside the test. Prosody starts once per class. Before
 * each test alice is logged in, bob connects, his resource is read from the first presence he
 * receives, and each side gets a conversation with the other. Every body bob receives is recorded
 * twice: bobWire holds what crossed the wire and bobRead holds what his hub made of it, so tests
 * can check both ciphertext and plain text. Tests start a session, then exchange messages, compare
 * fingerprints, run SMP or drive the chat screen's lock and dialogs, polling with waitFor because
 * both sides react asynchronously.
 */
package app.crypto;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static com.tordevia.swiss.securium.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tordevia.swiss.securium.TestApp;
import com.tordevia.swiss.securium.database.AppDatabase;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.tordevia.swiss.securium.ChatActivity;
import com.tordevia.swiss.securium.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.call.carbon.CarbonForwarder;
import app.chat.ui.ChatFragment;
import app.chat.ui.FingerprintConfirmCallback;
import app.settings2.SettingsHolder;
import io.reactivex.schedulers.Schedulers;
import chat.message.model.Contact;
import app.crypto.state.AvatarFetcher;
import app.crypto.state.SessionState;
import app.jingle.session.Jid;
import app.messenger.core.common.otr.session.OtrFingerprints;
import app.messenger.core.common.ui.otr.smp.SmpDialogFragment;
import app.xmpp.listeners.PresenceListener;
import app.xmpp.stanza.MessageStanza;
import app.xmpp.stanza.PresenceStanza;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;
import net.java.otr4j.session.Session;

/**
 * OTR between alice, logged in to the app's XMPP service against a real prosody, and bob, a plain
 * XmppConnection whose OTR runs on the same classes: his own hub (AvatarFetcher) and OtrSession
 * host, his OTR messages sent by a CarbonForwarder over his connection.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OtrEncryptionTest {
    /**
     * Static and shared by every test in the class: it is started in startProsody, stopped in
     * stopProsody, and each test's accounts live on this one server.
     */
    private static TestProsody prosody;
    private ServiceController<XmppConnectionService> controller;
    private XmppConnectionService service;
    private Account alice;
    private Account bobAccount;
    private XmppConnection bob;
    /**
     * Bob's own hub, kept apart from AvatarFetcher.instance, which serves alice, so the session
     * and SMP state of each side can be read separately.
     */
    private final AvatarFetcher bobHub = new AvatarFetcher();
    private Conversation aliceChat;
    private Conversation bobChat;
    private String bobResource;
    /**
     * Every non-null body bob receives, raw and in arrival order; tests poll it to see what
     * actually went over the wire.
     */
    private final BlockingQueue<String> bobWire = new LinkedBlockingQueue<>();
    /**
     * Readable text for bob: decrypted OTR bodies, plain bodies as they came, or an "error: ..."
     * entry when decryption throws.
     */
    private final BlockingQueue<String> bobRead = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startProsody() throws Exception {
        prosody = new TestProsody("prosody-otr");
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        prosody.stop();
    }

    @Before
    public void aliceInTheAppAndBobBeside() throws Exception {
        // Alice is logged in and the service started first, because bob's CarbonForwarder below is
        // built with that service.
        alice = TestApp.logIn(prosody, "alice");
        controller = TestApp.startService(alice);
        service = controller.get();

        bobAccount = new Account(Jid.parse("bob@" + TestProsody.DOMAIN), "bob-secret", "test", "bob");
        bob = new XmppConnection(bobAccount, RuntimeEnvironment.getApplication(), XmppConnection.Mode.DEFAULT);
        // Overriding sendMessage sends whatever bob's hub emits as a message stanza over bob's own
        // connection, addressed to the full JID made of the given JID and resource.
        bobHub.addStateListener(new CarbonForwarder(service) {
            @Override
            public void sendMessage(String accountId, String toJid, String toResource, String text) {
                MessageStanza message = new MessageStanza();
                message.setMessageType(0, null);
                message.setAttribute("to", toJid + "/" + toResource);
                message.setBody(text);
                bob.sendStanza(message, null, null);
            }
        });
        bobHub.registerAccount(bobAccount);
        // Bob's side of the chat, bound to bobAccount, so bobHub.keyOf(bobChat) finds his OTR
        // session.
        bobChat = AppDatabase.Companion.getCallDao().createConversation("alice", bobAccount, "alice@" + TestProsody.DOMAIN, false);
        bob.messageHandler = (account, message) -> {
            String body = message.getBody();
            // Stanzas without a body are ignored, so neither queue gets an entry for them.
            if (body == null) {
                return;
            }
            bobWire.add(body);
            try {
                // Only bodies starting with "?OTR" go through bob's hub, decrypted using the
                // sender's resource; any other body counts as plain text.
                String plain = body.startsWith("?OTR") ? bobHub.decrypt(bobChat, message.getFrom().resource, body) : body;
                // A null or empty result is not queued, so bobRead only ever holds text that a
                // test can compare.
                if (plain != null && !plain.isEmpty()) {
                    bobRead.add(plain);
                }
            } catch (Exception e) {
                // Queuing the exception as text makes a test that polls bobRead fail on a visible
                // message instead of timing out with null.
                bobRead.add("error: " + e);
            }
        };
        // Local queue for the presences bob receives; the first one is taken as bob's own, and its
        // resource becomes bobResource.
        BlockingQueue<Jid> ownPresence = new LinkedBlockingQueue<>();
        bob.presenceHandler = new PresenceListener() {
            @Override
            public void onPresence(Account account, PresenceStanza presence) {
                ownPresence.add(presence.getFrom());
            }
        };
        bob.thread.start();
        waitFor(() -> bob.getStatus() == XmppConnection.ConnectionState.ONLINE);
        // Presence is sent only after bob is ONLINE.
        bob.sendStanza(new PresenceStanza(), null, null);
        // poll returns null after 10 seconds with nothing received, which fails setup here with a
        // NullPointerException.
        bobResource = ownPresence.poll(10, TimeUnit.SECONDS).resource;
        // Alice's conversation with bob, fetched or created off the main thread through offMain.
        aliceChat = offMain(() -> AppDatabase.Companion.getCallDao().getOrCreate("bob", alice, "bob@" + TestProsody.DOMAIN, false));
    }

    @After
    public void disconnect() {
        // Bob and the service are torn down after each test; prosody stays up for the next one.
        bob.disconnect(false);
        controller.destroy();
    }

    private SessionState aliceState() {
        // Alice's session status, read from the singleton hub under the key of her conversation.
        return AvatarFetcher.instance.getSessionState(AvatarFetcher.instance.keyOf(aliceChat)).getStatus();
    }

    private void startEncryption() throws Exception {
        // Alice opens the session toward bob's resource found in setup; the wait ends only once
        // both sides report encryption.
        AvatarFetcher.instance.startSession(aliceChat, bobResource);
        waitFor(() -> aliceState() == SessionState.ESTABLISHED_UNVERIFIED
                && bobHub.isEncrypted(bobChat));
        // The handshake traffic also landed in bobWire; clearing it makes the next poll return the
        // first message sent after the session is up.
        bobWire.clear();
    }

    private void aliceSends(String text) {
        ChatMessage message = new ChatMessage(aliceChat, text, 0);
        message.mediaType = 0;
        service.sendMessage(aliceChat, message);
    }

    /**
     * Depth-first search of the view tree that returns the first EditText it meets, or null, so
     * dialog inputs can be reached without knowing their ids.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void encryptedBothWaysThenPlainAfterStop() throws Exception {
        startEncryption();

        aliceSends("secret for bob");
        // The raw body must carry the OTR prefix and must not contain the plain text, while
        // bobRead must show the decrypted text.
        String onWire = bobWire.poll(10, TimeUnit.SECONDS);
        assertTrue(onWire, onWire.startsWith("?OTR:"));
        assertFalse(onWire.contains("secret for bob"));
        assertEquals("secret for bob", bobRead.poll(10, TimeUnit.SECONDS));

        // bob answers encrypted; the app decrypts and stores the plain text
        MessageStanza reply = new MessageStanza();
        reply.setMessageType(0, null);
        reply.setAttribute("to", alice.getJid().bareJid);
        // Bob encrypts through his hub and sends the payload himself, to alice's bare JID, without
        // the forwarder.
        reply.setBody(bobHub.prepareMessage(bobChat, "secret for alice").payload);
        bob.sendStanza(reply, null, null);
        // The stored message is looked up by the stanza id of bob's reply; once it exists, its
        // text must be the decrypted text.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, reply.getId())) != null);
        assertEquals("secret for alice", offMain(() -> AppDatabase.Companion.getMessageDao()
                .findByStanzaId(alice.accountId, reply.getId())).text);

        // Alice's state is asserted right after stopSession without waiting, while bob learns of
        // the stop asynchronously, hence the waitFor.
        AvatarFetcher.instance.stopSession(aliceChat);
        assertEquals(SessionState.UNENCRYPTED, aliceState());
        waitFor(() -> !bobHub.isEncrypted(bobChat));
        bobWire.clear();
        bobRead.clear();
        aliceSends("plain again");
        // With the session stopped, alice's text goes out exactly as typed.
        assertEquals("plain again", bobWire.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void fingerprintsOfBothSidesMatchAndTrustVerifies() throws Exception {
        startEncryption();

        // Each side's view of the other's key must match: bob's local key against alice's remote
        // fingerprint, alice's own fingerprint against bob's remote key, and the remote device
        // must be bob's resource.
        Session bobSession = bobHub.sessionFor(bobHub.keyOf(bobChat));
        String bobOwn = OtrFingerprints.fingerprintOf(bobSession.getLocalKeyPair().getPublic());
        assertNotNull(bobOwn);
        assertEquals(bobOwn, OtrFingerprints.getRemoteFingerprint(aliceChat).getValue());
        assertEquals(OtrFingerprints.getOwnFingerprint(alice.accountId),
                OtrFingerprints.fingerprintOf(bobSession.getRemotePublicKey()));
        assertEquals(bobResource, OtrFingerprints.getRemoteFingerprint(aliceChat).getDevice());
        // the key made for alice's account is kept in the database
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId)).keys.has("otr_x"));

        // "Trust" in the chat's fingerprint dialog: a key other than the contact's key now is not trusted
        MaterialDialog shown = new MaterialDialog(Robolectric.buildActivity(AppCompatActivity.class).setup().get(),
                com.afollestad.materialdialogs.ModalDialog.INSTANCE);
        // "0000" is not bob's fingerprint, so confirming it leaves alice unverified; confirming
        // the fingerprint actually recorded for the chat then makes her state
        // ESTABLISHED_VERIFIED.
        new FingerprintConfirmCallback(aliceChat, new app.otr.OtrFingerprint("0000", bobResource)).invoke(shown);
        assertEquals(SessionState.ESTABLISHED_UNVERIFIED, aliceState());
        new FingerprintConfirmCallback(aliceChat, OtrFingerprints.getRemoteFingerprint(aliceChat)).invoke(shown);
        assertEquals(SessionState.ESTABLISHED_VERIFIED, aliceState());
    }

    @Test
    public void smpWithTheRightSecretVerifiesAndWithAWrongOneFails() throws Exception {
        startEncryption();
        // The key of alice's conversation, computed once and used for every SMP state lookup
        // below.
        String key = AvatarFetcher.instance.keyOf(aliceChat);

        // Bob asks with the secret "basel"; alice's hub must show the question before she answers.
        bobHub.sessionFor(bobHub.keyOf(bobChat)).initSmp("our town?", "basel");
        waitFor(() -> AvatarFetcher.instance.getSmpState(key) != null
                && "our town?".equals(AvatarFetcher.instance.getSmpState(key).getText()));
        // A different secret ends in FAILED on both sides, and alice stays ESTABLISHED_UNVERIFIED.
        AvatarFetcher.instance.answerSmp(aliceChat, "our town?", "zurich");
        waitFor(() -> AvatarFetcher.instance.getSmpState(key).getResult() != null);
        assertEquals("FAILED", AvatarFetcher.instance.getSmpState(key).getResult().name());
        assertEquals(SessionState.ESTABLISHED_UNVERIFIED, aliceState());
        waitFor(() -> bobHub.getSmpState(bobHub.keyOf(bobChat)) != null
                && bobHub.getSmpState(bobHub.keyOf(bobChat)).getResult() != null);
        assertEquals("FAILED", bobHub.getSmpState(bobHub.keyOf(bobChat)).getResult().name());

        // A new question from bob clears alice's previous result, and waiting for that null keeps
        // the old FAILED from being read as the new outcome.
        bobHub.sessionFor(bobHub.keyOf(bobChat)).initSmp("our town?", "basel");
        waitFor(() -> AvatarFetcher.instance.getSmpState(key).getResult() == null);
        // answered in the chat's SMP dialog
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dialog is shown in a bare activity; idling the main looper lets it appear before its
        // first EditText is filled and OK tapped.
        SmpDialogFragment dialog = SmpDialogFragment.newInstance(aliceChat, "bob", "our town?");
        dialog.show(chat.getSupportFragmentManager(), "smp_fragment");
        ShadowLooper.idleMainLooper();
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        ((EditText) findEditText(shown.getWindow().getDecorView())).setText("basel");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> aliceState() == SessionState.ESTABLISHED_VERIFIED);
        assertEquals("VERIFIED", AvatarFetcher.instance.getSmpState(key).getResult().name());
    }

    @Test
    public void smpWithTheChatOpenReachesBothSides() throws Exception {
        // The chat is opened before encryption starts, so the screen is already open when bob's
        // questions arrive and it is the screen that shows the SMP dialog.
        ActivityController<ChatActivity> screen = openTheChat();
        startEncryption();
        String key = AvatarFetcher.instance.keyOf(aliceChat);
        String bobKey = bobHub.keyOf(bobChat);

        // bob asks, alice answers wrong in the chat's SMP dialog: both learn it failed, she is told why
        bobHub.sessionFor(bobKey).initSmp("our town?", "basel");
        answerInTheChat(screen.get(), "zurich");
        // Bob's result is waited for first; alice's result is then asserted directly, and her
        // toast is the verification error string formatted with the mismatch reason.
        waitFor(() -> "FAILED".equals(resultOf(bobHub, bobKey)));
        assertEquals("FAILED", resultOf(AvatarFetcher.instance, key));
        waitFor(() -> screen.get().getString(R.string.fingerprint_verification_error, screen.get().getString(R.string.smp_error_mismatch))
                .equals(ShadowToast.getTextOfLatestToast()));

        // asked again, answered right: verified on both sides
        bobHub.sessionFor(bobKey).initSmp("our town?", "basel");
        answerInTheChat(screen.get(), "basel");
        waitFor(() -> "VERIFIED".equals(resultOf(bobHub, bobKey)));
        waitFor(() -> aliceState() == SessionState.ESTABLISHED_VERIFIED
                && screen.get().getString(R.string.fingerprint_verified).equals(ShadowToast.getTextOfLatestToast()));

        // asked and withdrawn: she is told; her answer in the dialog that stays is refused, and she is told that too
        assertTrue(TestApp.uncaughtDuring(() -> {
            bobHub.sessionFor(bobKey).initSmp("our town?", "basel");
            // Waiting for alice's result to clear ensures the new question reached her before bob
            // aborts it.
            waitFor(() -> resultOf(AvatarFetcher.instance, key) == null);
            bobHub.sessionFor(bobKey).abortSmp();
            waitFor(() -> screen.get().getString(R.string.fingerprint_verification_error, screen.get().getString(R.string.smp_error_aborted))
                    .equals(ShadowToast.getTextOfLatestToast()));
            // The dialog left open after the abort is answered anyway; the app must refuse it with
            // a toast containing "no question to be answered".
            answerInTheChat(screen.get(), "basel");
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no question to be answered"));
        }).isEmpty());
        // The activity is taken through pause, stop and destroy before the test ends.
        screen.pause().stop().destroy();
    }

    private static String resultOf(AvatarFetcher hub, String key) {
        app.crypto.state.SmpMessage state = hub.getSmpState(key);
        // Null while there is no SMP state or no result yet, otherwise the result's name, so waits
        // can compare it with a string and tolerate null.
        return state == null || state.getResult() == null ? null : state.getResult().name();
    }

    /** The chat screen's SMP dialog shows bob's question; alice types the answer and taps OK. */
    private void answerInTheChat(AppCompatActivity chat, String answer) throws Exception {
        // One-element array, so the lambda below can keep the fragment it finds.
        SmpDialogFragment[] dialog = new SmpDialogFragment[1];
        // Waits until the fragment exists and its dialog has been created and is showing.
        waitFor(() -> (dialog[0] = (SmpDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("smp_fragment")) != null
                && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing());
        AlertDialog shown = (AlertDialog) dialog[0].getDialog();
        ((EditText) findEditText(shown.getWindow().getDecorView())).setText(answer);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * bob as alice's contact (stored once her roster fetch has replaced the contacts), his resource
     * online for her, and her chat with him open in ChatActivity.
     */
    private ActivityController<ChatActivity> openTheChat() throws Exception {
        // Waits for the roster fetch flag, since that fetch replaces the contacts and would drop
        // bob if he were saved before it.
        waitFor(() -> SettingsHolder.getGlobalInstance().getSharedPreferences()
                .getBoolean("ALREADY_FETCHED_ROSTER", false));
        // Bob is saved as alice's contact on an io thread, and the call blocks until that is done.
        AppDatabase.Companion.getSessionDao().saveContact(new Contact(alice.accountId, "bob",
                Jid.parse("bob@" + TestProsody.DOMAIN), 3, Contact.Status.ONLINE, null, null, null, false, false, 0))
                .subscribeOn(Schedulers.io()).blockingAwait();
        // A directed presence to alice's bare JID makes bob's resource online for her.
        PresenceStanza directed = new PresenceStanza();
        directed.setAttribute("to", alice.getJid().bareJid);
        bob.sendStanza(directed, null, null);
        TestApp.bindService(service);
        ActivityController<ChatActivity> screen = TestApp.openChat(alice.accountId, aliceChat.conversationId);
        ChatFragment fragment = (ChatFragment) screen.get().getSupportFragmentManager().findFragmentByTag("chatFragment");
        // The chat is ready once its presenter has the contact and reports it trusted.
        waitFor(() -> fragment.presenter.contact != null && fragment.presenter.isTrusted());
        return screen;
    }

    @Test
    public void lockInTheChatScreenStartsAndStopsEncryption() throws Exception {
        ActivityController<ChatActivity> screen = openTheChat();
        ChatFragment fragment = (ChatFragment) screen.get().getSupportFragmentManager().findFragmentByTag("chatFragment");
        // The lock is the action view of the toolbar's action_locked item.
        View lock = fragment.requireToolbar().getMenu().findItem(R.id.action_locked).getActionView();
        assertTrue(lock.isEnabled());

        lock.performClick();
        waitFor(() -> aliceState() == SessionState.ESTABLISHED_UNVERIFIED && bobHub.isEncrypted(bobChat));
        // The first tap starts encryption directly; the head of bobWire is then handshake traffic
        // with the OTR prefix.
        assertTrue(bobWire.peek(), bobWire.peek().startsWith("?OTR"));
        waitFor(() -> fragment.getEncryptionButton().getState() == SessionState.ESTABLISHED_UNVERIFIED);

        // tapped again: the options of an encrypted chat (start, verify, stop); stop
        lock.performClick();
        // The second tap opens the options dialog; its list is measured and laid out so view
        // holders exist, and position 2 is the third option, stop.
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = DialogListExtKt.getRecyclerView(options);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Both alice's state and the lock button's state are UNENCRYPTED right after the click,
        // while bob's side is waited for.
        assertEquals(SessionState.UNENCRYPTED, aliceState());
        assertEquals(SessionState.UNENCRYPTED, fragment.getEncryptionButton().getState());
        waitFor(() -> !bobHub.isEncrypted(bobChat));
        screen.pause().stop().destroy();
    }
}
