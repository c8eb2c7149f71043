/*
 * Feeds FcmMessagingService pushes the way Firebase delivers them and checks what each one leaves
 * behind: notifications, started services, database rows and settings. Before each test the
 * database is unlocked and alice is made the current account. push() builds the intent, starts the
 * service, waits for it to stop itself and then runs the main looper, so the assertions see
 * everything the push caused. The tests cover a chat push for the current account, a chat push and
 * a call push for an account stored but not current, call and call-resume pushes, a locked
 * database, an unknown receiver and an empty push.
 */
package com.tordevia.swiss.securium.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.tordevia.swiss.securium.MainActivity;
import com.tordevia.swiss.securium.TestApp;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.presence.AccountManager2;
import app.security.DatabaseSecurityManager;
import chat.message.model.Conversation;

/** Pushes delivered to FcmMessagingService as Firebase delivers them (a MESSAGING_EVENT intent with the data as extras). */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this manager records every notification that is posted, and the
     * tests read them back from it.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The current account for each test, given a fresh instance in the setup.
     */
    private Account alice;

    @Before
    public void unlockAndLogIn() throws Exception {
        // Unlocks first, because the account can only be stored in an unlocked database; the
        // locked-database test undoes this itself.
        DatabaseSecurityManager.getInstance().decryptDatabaseBlocking(app);
        alice = new Account("alice@acme.example", "pw", "acme", "Alice");
        // The account is applied off the main thread, which TestApp.offMain runs and waits for.
        TestApp.offMain(() -> {
            AccountManager2.getInstance().applyAccount(alice);
            return null;
        });
    }

    /** Firebase starts the service with the push; the service hands it on off the main thread. */
    private void push(String... keyValues) throws Exception {
        // Arguments come as key, value pairs: push("type", "chat") adds the extra type=chat. An
        // odd count makes keyValues[i + 1] throw.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("from", "1234567890");
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // Clearing here means getNextStartedService in a test returns only what this push started.
        shadowOf(app).clearStartedServices();
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1).get();
        // The service hands the push off the main thread, so the test waits until it stops itself
        // instead of returning at once.
        TestApp.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Runs whatever the handler queued back on the main thread, such as posting a
        // notification.
        ShadowLooper.idleMainLooper();
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null", which fails the equality checks
        // instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void messagePushInBackgroundShowsNotificationThatOpensTheChat() throws Exception {
        push("type", "chat", "jid", "bob@acme.example", "jid_receiver", "alice@acme.example");

        // The push must have created a conversation row for alice and bob; it is read off the main
        // thread.
        Conversation conversation = TestApp.offMain(() ->
                AppDatabase.Companion.conversationDao().findByAccountAndJid(alice.getId(), "bob@acme.example"));
        assertNotNull(conversation);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification: the chat push posts nothing else.
        assertEquals(1, posted.size());
        assertEquals("New message", title(posted.get(0)));
        assertEquals("You have a missed message", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Tapping it opens MainActivity on the unread message's chat.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.tordevia.swiss.securium.SHOW_UNREAD_MSG", tap.getAction());
        assertEquals(alice.getId(), tap.getStringExtra("account"));
        assertEquals(conversation.conversationId, tap.getStringExtra("conversation"));
    }

    @Test
    public void messagePushForAnotherAccountCountsItAndNamesTheProduct() throws Exception {
        Account bob = new Account("bob@other.example", "pw", "other", "Bob");
        TestApp.offMain(() -> {
            // Bob is only inserted, not applied, so alice stays the current account.
            AppDatabase.Companion.accountDao().insert(bob);
            return null;
        });

        push("type", "chat", "jid", "carol@other.example", "jid_receiver", "bob@other.example");

        // A push for a non-current account puts that account's product in the title, here "other".
        assertEquals("New message (other)", title(shadowOf(notifications).getAllNotifications().get(0)));
        Account stored = TestApp.offMain(() -> AppDatabase.Companion.accountDao().getAccountById(bob.getId()));
        // One push raises bob's stored counter from 0 to 1.
        assertEquals(1, stored.notificationNumber);
    }

    @Test
    public void callPushForAnotherAccountIsAMissedCall() throws Exception {
        Account bob = new Account("bob@other.example", "pw", "other", "Bob");
        TestApp.offMain(() -> {
            AppDatabase.Companion.accountDao().insert(bob);
            return null;
        });

        push("type", "voice", "jid", "carol@other.example", "jid_receiver", "bob@other.example");

        // Looked up by notification id 3, so a notice posted under another id leaves this null.
        Notification missed = shadowOf(notifications).getNotification(3);
        assertEquals("New message (other)", title(missed));
        assertEquals("com.tordevia.swiss.securium.SHOW_MISSED_CALLS", shadowOf(missed.contentIntent).getSavedIntent().getAction());
        // A call for a non-current account becomes a notice only; no service is started.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }

    @Test
    public void callPushStartsTheServiceInCallMode() throws Exception {
        push("type", "call", "jid", "bob@acme.example", "jid_receiver", "alice@acme.example");

        // A call for the current account goes to XmppConnectionService with the caller and
        // account, and posts nothing.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(XmppConnectionService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.tordevia.swiss.securium.INCOMING_CALL_PUSH", started.getAction());
        assertEquals("bob@acme.example", started.getStringExtra("from"));
        assertEquals(alice.getId(), started.getStringExtra("account"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void callResumePushResumesTheSessionNamedInTheType() throws Exception {
        push("type", "call-resume-42", "jid", "bob@acme.example", "jid_receiver", "alice@acme.example");

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.tordevia.swiss.securium.INCOMING_CALL_RESUME_PUSH", started.getAction());
        // The session id is the part of the type after "call-resume-": "call-resume-42" gives
        // "42".
        assertEquals("42", started.getStringExtra("sessionId"));
    }

    @Test
    public void pushWhileLockedShowsOnlyTheGenericNotice() throws Exception {
        // Dropping the singleton makes getInstance build a new manager that starts locked, which
        // the next line confirms.
        DatabaseSecurityManager.instance = null;
        assertFalse(DatabaseSecurityManager.getInstance().isUnlocked());

        push("type", "chat", "jid", "bob@acme.example", "jid_receiver", "alice@acme.example");

        // While locked, only the generic notice, id 1, appears; it names the app and opens the
        // history.
        Notification notice = shadowOf(notifications).getNotification(1);
        assertEquals("Securium", title(notice));
        assertEquals("com.tordevia.swiss.securium.SHOW_HISTORY", shadowOf(notice.contentIntent).getSavedIntent().getAction());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void pushForUnknownAccountShowsNothing() throws Exception {
        // The receiver is no stored account, so no notification is posted.
        push("type", "chat", "jid", "bob@acme.example", "jid_receiver", "nobody@acme.example");

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pushWithoutDataIsIgnored() throws Exception {
        push();

        assertEquals(0, shadowOf(notifications).size());
        // The last-received time is read with a default of 0, so 0 means an empty push never
        // stored it.
        assertEquals(0, app.getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE).getLong("LAST_RECEIVED_GCM_TIME", 0));
    }
}
