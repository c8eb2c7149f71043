/*
 * Drives the chat screen end to end against a local XMPP server and a file transfer server, both
 * started once for the whole class. Alice's account is logged in, the service is bound and the
 * chat with bob is opened. Bob is a bare XmppConnection whose received messages land in a queue,
 * which nextForBob drains while idling the main looper. Uploads are checked by splitting the body
 * bob gets into name, size and file-id lines, then looking the id up in the server's stored files.
 * Downloads are driven by a long click on the message row and the action mode's download item.
 * Static state in ConversationPresenter and UploadService is reset before each test, and the
 * screen, bob and the app service are torn down after it.
 */
package app.chat.ui;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static com.tordevia.swiss.securium.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import backend.FileTransferServer;

import com.tordevia.swiss.securium.ChatActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.StartApp;
import com.tordevia.swiss.securium.TestApp;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.messenger.core.common.messages.list.MessagesListController;
import app.presence.AccountManager2;
import app.service.upload.UploadService;
import app.xmpp.stanza.MessageStanza;
import chat.message.model.Conversation;

/**
 * Attachments in the chat screen: alice picks a file, the chat uploads it to the file transfer server
 * (the stand-in on temp.server.example:2020, through the test hosts file) and sends bob its info; a
 * received attachment message is downloaded into the app. Bob is a plain XmppConnection.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FileTransferTest {
    /**
     * Bare JID of the peer, used as the remote address when the conversation is created.
     */
    private static final String BOB = "bob@" + TestProsody.DOMAIN;
    private static TestProsody prosody;
    private static FileTransferServer files;

    private XmppConnection bob;
    /**
     * Filled from the peer's message listener; a blocking queue lets nextForBob poll it with a
     * timeout.
     */
    private final BlockingQueue<MessageStanza> bobReceived = new LinkedBlockingQueue<>();
    private ActivityController<ChatActivity> screen;
    private ChatFragment fragment;

    @BeforeClass
    public static void startServers() throws Exception {
        prosody = new TestProsody("prosody-files");
        // One instance serves every test, so its files map keeps entries from earlier tests; the
        // tests compare sizes or look up by id rather than expect it to be empty.
        files = new FileTransferServer(new InetSocketAddress("temp.server.example", 2020));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        files.stop();
        prosody.stop();
    }

    @Before
    public void noTokenYet() {
        // Both values are static, so without this reset one test's upload would hand the next test
        // a token and hide the no-token download path.
        ConversationPresenter.authToken = null;
        UploadService.pendingUri = null;
    }

    @After
    public void close() {
        if (screen != null) {
            // Walks the activity through pause, stop and destroy in that order before the app
            // service is stopped.
            screen.pause().stop().destroy();
        }
        if (bob != null) {
            bob.disconnect(false);
        }
        TestApp.stopService();
    }

    @Test
    public void pickedFileIsUploadedAndItsInfoReachesBob() throws Exception {
        openChat(logInTheUploadAccount());

        pick("notes.txt", "meeting at noon");

        MessageStanza got = nextForBob();
        // A successful upload leaves the session token in ConversationPresenter.
        assertNotNull(ConversationPresenter.authToken);
        String[] info = got.getBody().split("\n");
        assertEquals("notes.txt", info[0]);
        assertEquals("15 B", info[1]);
        FileTransferServer.StoredFile stored = files.files.get(info[2].substring("fileId: ".length()));
        assertEquals("notes.txt", stored.name);
        assertEquals("meeting at noon", new String(stored.content, StandardCharsets.UTF_8));
        // Once this upload has gone out, nothing remains queued.
        assertNull(UploadService.pendingUri);
    }

    /** A file shared from another app to the home screen goes up when the chat shows again, as the session's first upload. */
    @Test
    public void fileSharedIntoTheAppIsUploadedByTheChat() throws Exception {
        openChat(logInTheUploadAccount());
        // Pausing the chat first lets the later resume count as the chat showing again.
        screen.pause();
        // An ACTION_SEND intent carrying the PDF as EXTRA_STREAM and opened on the home activity
        // is how another app shares a file into this one.
        Robolectric.buildActivity(com.tordevia.swiss.securium.MainActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("minutes.pdf", "all agreed")))).setup();
        screen.resume();

        String[] info = nextForBob().getBody().split("\n");
        assertEquals("minutes.pdf", info[0]);
        FileTransferServer.StoredFile stored = files.files.get(info[2].substring("fileId: ".length()));
        assertEquals("all agreed", new String(stored.content, StandardCharsets.UTF_8));
        // The chat consumed the shared file, so nothing stays pending.
        assertNull(UploadService.pendingUri);
    }

    @Test
    public void anotherAccountMayNotUpload() throws Exception {
        // TestApp.logIn gives an account other than the temp upload account, and its upload must
        // be refused.
        openChat(TestApp.logIn(prosody, "alice"));
        int before = files.files.size();

        pick("plan.txt", "not for the server");

        // The refusal shows as a toast; the main looper is idled on each round so the posted toast
        // is shown before the text is compared.
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return context().getString(R.string.upload_not_allowed).equals(ShadowToast.getTextOfLatestToast());
        });
        // No file reached the server.
        assertEquals(before, files.files.size());
        assertNull(UploadService.pendingUri);
    }

    @Test
    public void receivedAttachmentIsDownloadedIntoTheApp() throws Exception {
        openChat(TestApp.logIn(prosody, "alice"));
        // Same three-line body the uploads produce; r1 matches the file stored just below, and the
        // facts is 9 bytes.
        String body = "report.txt\n9 B\nfileId: r1";
        files.files.put("r1", new FileTransferServer.StoredFile("report.txt", "text/plain", "the facts".getBytes()));
        MessageStanza attachment = new MessageStanza();
        attachment.setMessageType(0, null);
        attachment.setAttribute("to", "alice@" + TestProsody.DOMAIN);
        attachment.addChild("body").content = body;
        bob.sendStanza(attachment, null, null);
        // the row shows the file id as its text (the name and size above it)
        waitFor(() -> row("r1") != null);
        // The download lands in the app's external files dir under a subdirectory named by the
        // data directory path; deleting the file first stops an earlier run from satisfying the
        // checks.
        File saved = new File(context().getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()),
                "report.txt");
        saved.delete();

        // without a token of the server the download fails and nothing is saved
        download("r1");
        // Waits until the presenter reports no running download, so the missing file below
        // reflects a finished attempt.
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return !fragment.presenter.isDownloading();
        });
        assertFalse(saved.exists());

        // with the token an upload of this session got
        files.tokens.add("session-token");
        ConversationPresenter.authToken = "session-token";
        download("r1");
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            // Waits for all 9 bytes rather than mere existence, so the comparison below reads a
            // complete file.
            return saved.exists() && saved.length() == 9;
        });
        assertArrayEquals("the facts".getBytes(), Files.readAllBytes(saved.toPath()));
    }

    // --- as the app does it

    /** The upload account ("temp"), logged in as a finished login leaves it. */
    private Account logInTheUploadAccount() throws Exception {
        // The port is stored in this preferences file so the connection reaches the test server;
        // commit writes synchronously, so the value is in place before the account is applied.
        context().getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE).edit()
                .putString("XMPP_PORT", Integer.toString(prosody.port)).commit();
        // The account id is temp, the upload account; it starts OFFLINE and the bound service
        // brings it online.
        Account alice = new Account("temp", "alice", TestProsody.DOMAIN, "alice", "alice-secret", 0, null, null, null,
                "test", 0, null, null, XmppConnection.ConnectionState.OFFLINE);
        // offMain runs the block off the main thread and returns its result; there is none here,
        // hence null.
        offMain(() -> {
            AccountManager2.getInstance().applyAccount(alice);
            return null;
        });
        return alice;
    }

    private void openChat(Account alice) throws Exception {
        // Binding the service starts the connection; the wait then polls the account row in the
        // database until it reads ONLINE.
        StartApp.bindServiceAsAndroidDoes();
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).connectionState)
                == XmppConnection.ConnectionState.ONLINE);
        // bob is available (prosody hands chat messages to available resources only)
        bob = prosody.peer("bob", (account, message) -> bobReceived.add(message));

        // getOrCreate touches the database, so it runs off the main thread; its conversation id is
        // what opens the chat screen.
        Conversation conversation = offMain(() -> AppDatabase.Companion.getConversationDao()
                .getOrCreate("bob", alice, BOB, false));
        screen = TestApp.openChat(alice.accountId, conversation.conversationId);
        fragment = (ChatFragment) screen.get().getSupportFragmentManager().findFragmentByTag("chatFragment");
        // Rows and attachments need the presenter's conversation, so the tests start only once it
        // is set.
        waitFor(() -> fragment.presenter.conversation != null);
    }

    /** The file picker's answer to the chat's attach request (request 30000). */
    private void pick(String name, String content) throws Exception {
        // Delivered straight to the fragment with request code 30000 and RESULT_OK, carrying the
        // written file's URI.
        fragment.onActivityResult(30000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(name, content))));
    }

    private File file(String name, String content) throws Exception {
        // Files go into a picked folder under the app's files dir; mkdirs leaves an existing
        // folder as it is, and writing replaces any earlier file of the same name.
        File dir = new File(context().getFilesDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private void download(String text) {
        // A long click opens the adapter's action mode, and its menu must show the download item
        // before that item is triggered.
        assertTrue(row(text).performLongClick());
        ActionMode mode = ((MessagesListController) fragment.getMessagesController()).getAdapter().getActionMode();
        assertNotNull("no action mode", mode);
        assertTrue(mode.getMenu().findItem(R.id.action_downloadto).isVisible());
        assertTrue(mode.getMenu().performIdentifierAction(R.id.action_downloadto, 0));
        // Runs the work the menu action posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private MessageStanza nextForBob() throws Exception {
        // Polls for up to 15 seconds in 50 ms slices, idling the main looper between slices so the
        // app's upload and send steps advance; stanzas without a body are skipped.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            MessageStanza got = bobReceived.poll(50, TimeUnit.MILLISECONDS);
            if (got != null && got.getBody() != null) {
                return got;
            }
        }
        throw new AssertionError("bob got nothing");
    }

    private View row(String text) {
        // Idles the main looper for 100 ms so the list lays out new rows, then looks for the row
        // with this text, which may be absent.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return ChatScreenTest.messageRow(fragment.requireView().findViewById(R.id.list), text);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

}
