/*
 * Drives the chat screen end to end in Robolectric: the app's service logs alice in to a test XMPP
 * server, and bob is a plain connection whose received message stanzas fill a queue. The per-test
 * setup waits for alice to be online, then creates or loads her conversation with bob and opens
 * it. The tests act as a user would, by typing, clicking and long-pressing, then check bob's queue
 * for the stanzas that went out. They also read the message list's laid-out rows and the database
 * through offMain. Because the app posts work to the main looper, the helpers idle it while
 * polling. A second loopback HTTP server serves one page for link previews.
 */
package app.chat.ui;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static com.tordevia.swiss.securium.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.sun.net.httpserver.HttpServer;
import com.tordevia.swiss.securium.ChatActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.StartApp;
import com.tordevia.swiss.securium.TestApp;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.view.LinkPreviewView;
import com.tordevia.swiss.securium.view.QuoteView;
import com.tordevia.swiss.securium.xmpp.TestProsody;
import com.tordevia.swiss.securium.xmpp.XmppConnection;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.jingle.session.Jid;
import app.messenger.core.common.messages.list.MessagesListController;
import app.xmpp.listeners.PresenceListener;
import app.xmpp.stanza.MessageStanza;
import app.xmpp.stanza.PresenceStanza;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;

/**
 * The chat screen as alice uses it (ChatActivity with its ChatFragment, the app's XMPP service
 * logged in to a real prosody), with bob as a plain XmppConnection on the other side.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatScreenTest {
    private static final String BOB = "bob@" + TestProsody.DOMAIN;
    private static TestProsody prosody;
    /**
     * Serves one HTML page with Open Graph title and description meta tags for the link preview
     * test; it lives for the whole class.
     */
    private static HttpServer pages;

    private Account alice;
    private XmppConnection bob;
    /**
     * Filled by bob's connection thread and drained by nextForBob, which throws away the stanzas
     * it was not looking for.
     */
    private final BlockingQueue<MessageStanza> bobReceived = new LinkedBlockingQueue<>();
    private Conversation conversation;
    private ActivityController<ChatActivity> screen;
    private ChatFragment fragment;

    @BeforeClass
    public static void startServers() throws Exception {
        prosody = new TestProsody("prosody-chat");
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/page", exchange -> {
            byte[] page = ("<html><head><meta property=\"og:title\" content=\"The test page\"/>"
                    + "<meta property=\"og:description\" content=\"What it is about\"/></head><body>x</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        pages.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        pages.stop(0);
        prosody.stop();
    }

    @Before
    public void openTheChatWithBob() throws Exception {
        // Logs in before binding the service, so the bound service finds alice's account.
        alice = TestApp.logIn(prosody, "alice");
        StartApp.bindServiceAsAndroidDoes();
        // The chat is opened only once the stored connection state reads ONLINE, so sends in the
        // tests go straight to the server.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).connectionState)
                == XmppConnection.ConnectionState.ONLINE);

        bob = prosody.peer("bob", (account, message) -> bobReceived.add(message));

        // Created or loaded before the screen opens, so its id can be passed to the chat activity.
        conversation = offMain(() -> AppDatabase.Companion.getConversationDao().getOrCreate("bob", alice, BOB, false));
        openTheChat();
    }

    private void openTheChat() throws Exception {
        screen = TestApp.openChat(alice.accountId, conversation.conversationId);
        fragment = (ChatFragment) screen.get().getSupportFragmentManager().findFragmentByTag("chatFragment");
        // The presenter loads the conversation asynchronously; the tests must not act before it is
        // set.
        waitFor(() -> fragment.presenter.conversation != null);
    }

    @After
    public void close() {
        // Null when a test has already torn the screen down itself.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (bob != null) {
            bob.disconnect(false);
        }
        // Stopping the service per test lets the next setUp log in and bind afresh.
        TestApp.stopService();
    }

    @Test
    public void typedMessageShowsInTheListAndReachesBob() throws Exception {
        send("hello bob");

        MessageStanza got = nextForBob();
        assertEquals("hello bob", got.getBody());
        assertEquals("alice@" + TestProsody.DOMAIN, got.getFrom().bareJid);
        waitFor(() -> row("hello bob") != null);
        // shown once: the row's file id line stays empty for a plain text
        assertEquals("", ((TextView) row("hello bob").findViewById(R.id.fileIdOut)).getText().toString());
    }

    @Test
    public void draftIsStoredWhenTheChatIsLeftAndShowsWhenItIsReopened() throws Exception {
        // Collects exceptions thrown on any thread during the block, so a crash on a background
        // save fails the test.
        java.util.List<Throwable> uncaught = TestApp.uncaughtDuring(() -> {
            fragment.messageInput.setText("half a thought");
            // Pausing the screen is what stores the draft; the wait below reads it back from the
            // conversation's JSON attributes.
            screen.pause();
            waitFor(() -> "half a thought".equals(offMain(() -> {
                org.json.JSONObject stored = AppDatabase.Companion.getCallDao().observeConversation(conversation.conversationId).blockingFirst().attributes;
                return stored == null ? null : stored.optString("draft");
            })));
            screen.stop().destroy();
            // Reopening builds a new fragment, which must load the stored draft into its input.
            openTheChat();
            waitFor(() -> "half a thought".equals(fragment.messageInput.getText().toString()));

            // left at once, while the next draft is being saved: the screen closes quietly
            fragment.messageInput.setText("another thought");
            screen.pause().stop().destroy();
            // Cleared so that close() does not destroy the screen a second time; the sleep lets
            // any pending save run to its end.
            screen = null;
            Thread.sleep(1000);
        });
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        fragment.messageInput.setText("   ");
        // Text that is only spaces hides the send button; the click below checks that the hidden
        // button sends nothing.
        assertNotEquals(View.VISIBLE, fragment.getSendLayout().getVisibility());
        fragment.getSendLayout().performClick();

        // There is no event to wait for when nothing is sent, so a fixed 2 s pause stands in; only
        // bodiless chat states may reach bob.
        Thread.sleep(2000);
        for (MessageStanza got : bobReceived) {
            assertNull(got.getBody());
        }
        // none stored either (the account's history on the server comes in with the login)
        assertTrue(offMain(() -> AppDatabase.Companion.getMessageDao().getMessagesByAccountId(alice.accountId))
                .stream().noneMatch(m -> m.text != null && m.text.trim().isEmpty()));
    }

    @Test
    public void editAndDeleteReachBob() throws Exception {
        send("first words");
        MessageStanza sent = nextForBob();
        // Answers with the id of the stanza alice sent, as bob's client would.
        receiptFromBob(sent.getId());
        // the receipt marks it delivered (status 7): the row shows it, and only then may it be edited
        waitFor(() -> row("first words") != null && ((ChatMessage) row("first words").getTag()).status == 7);

        // long press, Edit: the text comes back into the input; the changed text is sent as an edit
        select("first words");
        actionItem(R.id.action_edit);
        assertEquals("first words", fragment.messageInput.getText().toString());
        send("better words");
        MessageStanza edit = nextForBob();
        // The edit goes out as a change element of type edit, which names the original stanza id
        // and carries the new body.
        assertEquals("edit", edit.findChildNs("change", "securium:editing:message").getAttribute("type"));
        assertEquals(sent.getId(), edit.findChildNs("change", "securium:editing:message").getAttribute("id"));
        assertEquals("better words", edit.findChildNs("change", "securium:editing:message").getChild("body").content);

        // long press, Delete, OK
        waitFor(() -> row("better words") != null);
        select("better words");
        // In this menu the action_resend item opens the delete confirmation, which the positive
        // button accepts.
        actionItem(R.id.action_resend);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        MessageStanza delete = nextForBob();
        assertEquals("delete", delete.findChildNs("change", "securium:editing:message").getAttribute("type"));
        // The delete refers to the first stanza's id, not to the edit's, so both changes target
        // the same message.
        assertEquals(sent.getId(), delete.findChildNs("change", "securium:editing:message").getAttribute("id"));
        // alice's own chat shows it deleted, as bob's app does
        String deleted = RuntimeEnvironment.getApplication().getString(R.string.message_deleted);
        // The row's text is replaced by the deleted notice, so the old text must be gone as well.
        waitFor(() -> row(deleted) != null && row("better words") == null);
    }

    @Test
    public void messageWithoutReceiptCannotBeEditedOrDeleted() throws Exception {
        send("not there yet");
        nextForBob();
        waitFor(() -> row("not there yet") != null);

        select("not there yet");
        ActionMode mode = ((MessagesListController) fragment.getMessagesController()).getAdapter().getActionMode();
        // The action mode title is the number of selected rows.
        assertEquals("1", mode.getTitle().toString());
        // Without a delivery receipt Edit is hidden while Reply stays available.
        assertFalse(mode.getMenu().findItem(R.id.action_edit).isVisible());
        assertTrue(mode.getMenu().findItem(R.id.action_reply).isVisible());

        // Delete, OK: the editor refuses it, alice is told and the chat goes on with the message as it was
        actionItem(R.id.action_resend);
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        // The refusal toast is posted to the main looper, so the looper is idled before the toast
        // is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("not deletable"));
        send("still here");
        assertEquals("still here", nextForBob().getBody());
        // The refused message stays in the list unchanged.
        assertNotNull(row("not there yet"));
    }

    @Test
    public void bobTypingShowsAboveTheInput() throws Exception {
        TextView typing = fragment.requireView().findViewById(R.id.user_typing_text);
        View indicator = fragment.getTypingIndicator();
        // Before bob types, the indicator sits translated below the list and is out of sight.
        assertTrue(indicator.getTranslationY() > 0);  // below the list, out of sight
        chatStateFromBob("composing");
        waitFor(() -> {
            // Each poll advances the main clock by 100 ms, so the slide-up animation can run until
            // the translation reaches zero.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);  // it slides up
            return screen.get().getString(R.string.user_typing, "bob").equals(typing.getText().toString())
                    && indicator.getTranslationY() == 0f;
        });
        assertTrue(indicator.isShown());
    }

    @Test
    public void readMessageSendsItsMarkerAndLeavesTheUnreadCount() throws Exception {
        // alice is elsewhere when bob writes: the history counts it unread
        screen.pause().stop().destroy();
        screen = null;
        MessageStanza question = new MessageStanza();
        question.setMessageType(0, null);
        question.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        question.addChild("body").content = "are you there?";
        bob.sendStanza(question, null, null);
        // Bob's plain chat message must first be stored as unread before the chat reopens.
        waitFor(() -> unreadInTheHistory() == 1);

        // she opens the chat: the message shows, its displayed marker reaches bob, and it is read
        openTheChat();
        waitFor(() -> row("are you there?") != null);
        // Shows that opening the chat sends a displayed chat marker for bob's message, carrying
        // that message's id.
        MessageStanza marker = nextForBob(m -> m.findChildNs("displayed", "urn:xmpp:chat-markers:0") != null);
        assertEquals(question.getId(), marker.findChildNs("displayed", "urn:xmpp:chat-markers:0").getAttribute("id"));
        waitFor(() -> unreadInTheHistory() == 0);
        // The account-wide unread count drops along with the history row's count.
        assertEquals(0, offMain(() -> AppDatabase.Companion.getMessageDao().unreadCount(alice.accountId).blockingFirst()).intValue());
        // the marker went out: read for good (status 0), not a marker still to send (11)
        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, question.getId())).status == 0);
    }

    /** bob's chat's unread count, as the history row shows it (the summary's sortPosition). */
    private int unreadInTheHistory() throws Exception {
        // The null query lists all of alice's conversations, and their counts are summed, so any
        // unread message anywhere adds to the result.
        return offMain(() -> AppDatabase.Companion.getCallDao().searchConversations(alice.accountId, null, false)
                .blockingFirst().stream().mapToInt(row -> row.sortPosition).sum());
    }

    @Test
    public void replyShowsItsQuote() throws Exception {
        MessageStanza question = new MessageStanza();
        question.setMessageType(0, null);
        question.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        question.addChild("body").content = "lunch today?";
        bob.sendStanza(question, null, null);
        waitFor(() -> row("lunch today?") != null);
        // a one-to-one chat names no sender on its rows
        assertEquals(View.GONE, row("lunch today?").findViewById(R.id.messageSender).getVisibility());

        select("lunch today?");
        actionItem(R.id.action_reply);
        // Sent after Reply was chosen, so the outgoing message carries the selected message as its
        // quote.
        send("yes, at noon");

        MessageStanza reply = nextForBob();
        assertEquals("yes, at noon", reply.getBody());
        waitFor(() -> row("yes, at noon") != null
                && row("yes, at noon").findViewById(R.id.quoteView).getVisibility() == View.VISIBLE);
        QuoteView quote = row("yes, at noon").findViewById(R.id.quoteView);
        assertEquals("lunch today?", quote.getQuotation().getDisplayBody());
    }

    @Test
    public void linkGetsItsPreview() throws Exception {
        // Uses the test server's domain and the pages server's port, so the app's fetch reaches
        // the loopback page.
        String link = "http://" + TestProsody.DOMAIN + ":" + pages.getAddress().getPort() + "/page";
        // a host name without its scheme is no link: the preview is of the address after it
        String text = "not example.com but " + link;
        send(text);

        waitFor(() -> {
            View row = row(text);
            LinkPreviewView preview = row == null ? null : row.findViewById(R.id.link_preview_view);
            return preview != null && preview.getLinkPreview() != null;
        });
        LinkPreviewView preview = row(text).findViewById(R.id.link_preview_view);
        assertEquals("The test page", preview.getLinkPreview().getTitle());
        assertEquals("What it is about", preview.getLinkPreview().getDescription());
        // The preview's link is the full URL with its scheme, not the bare host earlier in the
        // text.
        assertEquals(link, preview.getLinkPreview().getLink());
    }

    @Test
    public void otpMessageShowsItsQrCode() throws Exception {
        send("securium://otp?code=JBSWY3DPEHPK3PXP");

        waitFor(() -> {
            ImageView code = otpImage();
            // The image counts as drawn only once a bitmap drawable is set on it.
            return code != null && code.getDrawable() instanceof BitmapDrawable;
        });
        // The stored text is the code alone, not the full link that was typed.
        ChatMessage stored = offMain(() -> AppDatabase.Companion.getMessageDao()
                .getMessagesByAccountId(alice.accountId)).stream()
                .filter(m -> "JBSWY3DPEHPK3PXP".equals(m.text)).findFirst().get();
        assertEquals(7, stored.mediaType);
        assertEquals("JBSWY3DPEHPK3PXP", stored.text);
    }

    @Test
    public void contactScreenSavesBothNames() throws Exception {
        // Clicking the toolbar opens the contact screen, which is found by its fragment tag.
        fragment.requireToolbar().performClick();
        waitFor(() -> contactScreen() != null && contactScreen().isResumed());
        app.ui.contact.detail.ContactFragment contact = contactScreen();

        // the name on the server must not be empty: nothing is saved, the screen stays
        contact.globalNameInput.setText("");
        // An empty server name is refused with a toast, and the screen stays added.
        contact.saveButton.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_name_is_empty),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(contact.isAdded());

        contact.globalNameInput.setText("Bob Builder");
        contact.contactNameInput.setText("My Bob");
        contact.saveButton.performClick();
        // A successful save closes the contact screen.
        waitFor(() -> contactScreen() == null);
        // the roster push from prosody stored the server's name, the chat keeps its own
        assertEquals("Bob Builder", offMain(() -> AppDatabase.Companion.getSessionDao().find(alice.accountId, BOB).serverName));
        assertEquals("My Bob", offMain(() -> AppDatabase.Companion.getConversationDao().find(alice.accountId, BOB).customName));

        // reading the roster again blocks the screen until it is in
        fragment.requireToolbar().performClick();
        waitFor(() -> contactScreen() != null && contactScreen().isResumed());
        contactScreen().refreshButton.performClick();
        // Save stays disabled from the refresh until the roster answer is in.
        assertFalse(contactScreen().saveButton.isEnabled());
        waitFor(() -> contactScreen().saveButton.isEnabled());
        assertEquals("Bob Builder", contactScreen().globalNameInput.getText().toString());

        // renamed: the push replaces the stored contact (the old one stayed by chance, so a few times)
        for (String name : new String[] {"Robert Builder", "Bob B.", "Robert", "Bob"}) {
            contactScreen().globalNameInput.setText(name);
            contactScreen().saveButton.performClick();
            waitFor(() -> contactScreen() == null);
            waitFor(() -> name.equals(offMain(() -> AppDatabase.Companion.getSessionDao().find(alice.accountId, BOB).serverName)));
            fragment.requireToolbar().performClick();
            waitFor(() -> contactScreen() != null && contactScreen().isResumed());
        }
    }

    @Test
    public void cloudAppPicksTheFileAndItsUploadIsTold() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        pickFromCloudApp();
        // With the picker app not installed, choosing it only shows a toast.
        assertEquals(context.getString(R.string.enterprise_not_installed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        android.content.pm.PackageInfo cloudApp = new android.content.pm.PackageInfo();
        cloudApp.packageName = "ch.tordevia.cloudsecurium.enterprise";
        // Installing a package under the name the chat looks for makes the next pick start that
        // app.
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).installPackage(cloudApp);
        pickFromCloudApp();
        Intent[] started = new Intent[1];
        // The condition stores the started intent in the array, so it can be inspected after the
        // wait.
        waitFor(() -> (started[0] = org.robolectric.Shadows.shadowOf(screen.get()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        assertEquals("ch.tordevia.cloudsecurium.ui.activity.MainActivity", started[0].getComponent().getClassName());
        assertEquals("pick_and_share", started[0].getStringExtra("mode"));
        // The extras name the chat partner and the sender by local part only.
        assertEquals(java.util.List.of("bob"), started[0].getStringArrayListExtra("userWith"));
        assertEquals("alice", started[0].getStringExtra("userFrom"));

        // the cloud app's broadcast while it uploads reaches the chat
        context.sendBroadcast(new Intent("ch.tordevia.cloudsecurium.UPLOAD_START")
                .putExtra("filepath", "/Projects/plan.pdf").putExtra("filename", "plan.pdf"));
        // The upload-start broadcast makes alice's chat send bob a text notice naming the path.
        assertEquals("File '/Projects/plan.pdf' is going to share", nextForBob().getBody());
        // its completion: the shared file is the message bob gets
        context.sendBroadcast(new Intent("ch.tordevia.cloudsecurium.SHARE_COMPLETE")
                .putExtra("filepath", "/Projects/plan.pdf").putExtra("filename", "plan.pdf"));
        MessageStanza shared = nextForBob();
        assertEquals("plan.pdf", shared.getBody());
        // On completion, the path and file name become a file element and body in the message bob
        // receives.
        assertEquals("/Projects/plan.pdf", shared.findChildNs("file", "securium:file").getAttribute("url"));
        assertEquals("6", shared.findChildNs("file", "securium:file").getAttribute("media-type"));
    }

    @Test
    public void attachmentOptionsLeftOpenInARotationAreClosed() throws Exception {
        // Shows the options list, then recreates the activity, which rebuilds the dialog fragment
        // without the caller's listener.
        fragment.showAttachmentOptions();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        screen.recreate();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The recreated options dialog dismisses itself, so no fragment with its tag remains.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("options_dialog"));
    }

    @Test
    public void addingPeopleMakesAGroupWithTheContact() throws Exception {
        // The action_search item is the menu entry that opens the contact picker here.
        fragment.requireToolbar().getMenu().performIdentifierAction(R.id.action_search, 0);  // add people
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        app.contacts.select.SelectContactsFragment picker = (app.contacts.select.SelectContactsFragment)
                screen.get().getSupportFragmentManager().findFragmentByTag("select_contact_fragment");
        ((androidx.appcompat.widget.Toolbar) picker.getView().findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.done, 0);  // bob, kept checked

        // Only a stanza holding a MUC user element is taken, which is the group invite; the group
        // is looked up by the invite's sender bare JID.
        MessageStanza invite = nextForBob(m -> m.findChildNs("x", "http://jabber.org/protocol/muc#user") != null);
        Conversation group = offMain(() -> AppDatabase.Companion.getConversationDao()
                .find(alice.accountId, invite.getFrom().bareJid));
        assertEquals(1, group.type);
        // The new group lists bob, the chat's contact, as its participant.
        assertEquals(BOB, group.participants);
    }

    private void pickFromCloudApp() {
        fragment.showAttachmentOptions();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the options list is the one that shares an existing file.
        org.robolectric.Shadows.shadowOf(options.getListView()).performItemClick(0);  // share an existing file
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private app.ui.contact.detail.ContactFragment contactScreen() {
        return (app.ui.contact.detail.ContactFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("user_profile_fragment");
    }

    // --- as a user does it

    private void send(String text) {
        fragment.messageInput.setText(text);
        // Checks that the button is visible for non-blank text, so the click really sends.
        assertEquals(View.VISIBLE, fragment.getSendLayout().getVisibility());
        fragment.getSendLayout().performClick();
    }

    private MessageStanza nextForBob() throws Exception {
        // Skips bodiless stanzas such as chat-state notices.
        return nextForBob(m -> m.getBody() != null);  // not the typing notices (chat states)
    }

    private MessageStanza nextForBob(java.util.function.Predicate<MessageStanza> wanted) throws Exception {
        MessageStanza got = null;
        // Gives up after 15 s; each turn idles the main looper, so the app's posted sends can run
        // while the queue is polled for 50 ms.
        long deadline = System.currentTimeMillis() + 15000;
        while (got == null && System.currentTimeMillis() < deadline) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            got = bobReceived.poll(50, TimeUnit.MILLISECONDS);
            // Stanzas that do not match are dropped rather than put back, so later calls never see
            // them.
            if (got != null && !wanted.test(got)) {
                got = null;
            }
        }
        assertNotNull("bob got nothing", got);
        return got;
    }

    /** A chat state notification from bob's client (XEP-0085). */
    private void chatStateFromBob(String state) {
        MessageStanza notice = new MessageStanza();
        notice.setMessageType(0, null);
        notice.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        // An empty element named after the state, in the chat states namespace, is the whole
        // notice.
        notice.addChild(state, "http://jabber.org/protocol/chatstates");
        bob.sendStanza(notice, null, null);
    }

    /** What bob's client answers on getting a message that asks for a receipt (XEP-0184). */
    private void receiptFromBob(String id) {
        MessageStanza receipt = new MessageStanza();
        receipt.setMessageType(0, null);
        receipt.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        // The receipt names the acknowledged stanza by its id.
        receipt.addChild("received", "urn:xmpp:receipts").setAttribute("id", id);
        bob.sendStanza(receipt, null, null);
    }

    private RecyclerView list() {
        return fragment.requireView().findViewById(R.id.list);
    }

    /** The row of the message list showing the text, or null. */
    private View row(String text) {
        // time passes on the screen too (Picasso's batched deliveries, animations, timeouts)
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return messageRow(list(), text);
    }

    /** The row of a chat's message list showing the text, or null, once the list is laid out. */
    public static View messageRow(RecyclerView list, String text) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its
        // children without a window. Only rows that fit on that screen are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView body = row.findViewById(R.id.messageText);
            if (body != null && text.equals(body.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private ImageView otpImage() {
        // Called only for its idling and layout side effects; its result is ignored.
        row("");
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View bubble = list.getChildAt(i).findViewById(R.id.bubble);
            // Returns the first row whose bubble is a masked image view.
            if (bubble instanceof com.tordevia.swiss.securium.view.MaskedImageView) {
                return (ImageView) bubble;
            }
        }
        return null;
    }

    private void select(String text) {
        // A long press starts the list's action mode with this row selected.
        assertTrue(row(text).performLongClick());
    }

    private void actionItem(int id) {
        MessagesListController controller = (MessagesListController) fragment.getMessagesController();
        ActionMode mode = controller.getAdapter().getActionMode();
        assertNotNull("no action mode", mode);
        // Invoking a hidden item would test nothing, so visibility is checked first.
        assertTrue(mode.getMenu().findItem(id).isVisible());
        assertTrue(mode.getMenu().performIdentifierAction(id, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
