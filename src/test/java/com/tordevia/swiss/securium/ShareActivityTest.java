/*
 * Logs alice in against one prosody server shared by the class, gives her a roster of bob and
 * carol, and connects bob as a peer whose received messages land in a queue. Each test starts
 * ShareActivity with an ACTION_SEND intent, waits for the roster rows, clicks one and confirms the
 * dialog, then reads bob's queue through nextForBob. The contact list and bob's messages arrive
 * asynchronously, so every wait loops while idling the main looper. After each test bob
 * disconnects and the XMPP service is destroyed.
 */
package com.tordevia.swiss.securium;

import static com.tordevia.swiss.securium.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.contacts.select.ShareFragment;
import app.xmpp.stanza.MessageStanza;

/**
 * Sharing into the app from another app: ShareActivity started with ACTION_SEND shows alice's
 * roster (from prosody) as the contact list, the search narrows it, and the text reaches the
 * contact picked and confirmed; bob is a plain XmppConnection.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShareActivityTest {
    /**
     * One server serves every test in the class; it is started once before them and stopped after
     * all of them.
     */
    private static TestProsody prosody;
    private XmppConnection bob;
    /**
     * Filled from bob's connection callback and drained by nextForBob; JUnit makes a new instance
     * for each test, so each test starts with an empty queue.
     */
    private final BlockingQueue<MessageStanza> bobReceived = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startProsody() throws Exception {
        prosody = new TestProsody("prosody-share");
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        prosody.stop();
    }

    @Before
    public void logInAliceWithBobOnline() throws Exception {
        TestApp.logIn(prosody, "alice");
        prosody.storeRoster("alice", "bob@" + TestProsody.DOMAIN, "Bob Builder", "carol@" + TestProsody.DOMAIN, "Carol Singer");
        bob = prosody.peer("bob", (account, message) -> bobReceived.add(message));
        StartApp.bindServiceAsAndroidDoes();
    }

    @After
    public void disconnect() {
        // bob stays null when setup failed before connecting him.
        if (bob != null) {
            bob.disconnect(false);
        }
        TestApp.stopService();
    }

    /**
     * Only rows that are themselves TextViews count, and only those currently attached to the
     * list, so names scrolled out of view are missing.
     */
    public static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView) {
                names.add(((TextView) row).getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns null when no attached row has exactly that text, which is why callers wait for a
     * non-null row before clicking.
     */
    public static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && name.equals(((TextView) row).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void sharedTextReachesThePickedContact() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared from elsewhere");
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, send).setup();
        ShareFragment fragment = (ShareFragment) controller.get().getSupportFragmentManager().findFragmentByTag("contacts_fragment");
        RecyclerView list = fragment.tabController.listView;
        // Roster rows appear asynchronously; waitFor polls for up to 15 seconds and idles the main
        // looper between checks.
        waitFor(() -> shownNames(list).contains("Bob Builder") && shownNames(list).contains("Carol Singer"));

        // search narrows the list to the matching contact
        fragment.searchView.setQuery("carol", true);
        // Exact equality with a one-item list proves the search hides the other contact, not only
        // that the match is present.
        waitFor(() -> shownNames(list).equals(java.util.Collections.singletonList("Carol Singer")));
        fragment.searchView.setQuery("bob", true);
        waitFor(() -> shownNames(list).equals(java.util.Collections.singletonList("Bob Builder")));

        // The row click opens an AppCompat AlertDialog, and its positive button sends the shared
        // text.
        rowOf(list, "Bob Builder").performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MessageStanza got = nextForBob();
        assertEquals("shared from elsewhere", got.getBody());
        // Comparing bare JIDs means the resource of alice's connection does not matter.
        assertEquals("alice@" + TestProsody.DOMAIN, got.getFrom().bareJid);
    }

    @Test
    public void sharedCodeReachesThePickedContactAsACode() throws Exception {
        // The code travels in EXTRA_TEXT like plain text, but this type gets its own one-time
        // password question in the dialog.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/securium-otp").putExtra(Intent.EXTRA_TEXT, "JBSWY3DPEHPK3PXP");
        ShareFragment fragment = (ShareFragment) Robolectric.buildActivity(ShareActivity.class, send).setup().get()
                .getSupportFragmentManager().findFragmentByTag("contacts_fragment");
        RecyclerView list = fragment.tabController.listView;
        waitFor(() -> rowOf(list, "Bob Builder") != null);
        rowOf(list, "Bob Builder").performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Send this one-time password to Bob Builder?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MessageStanza got = nextForBob();
        assertEquals("csfile", got.getAttribute("type"));  // a code message, not a chat line
        assertEquals("JBSWY3DPEHPK3PXP", got.getBody());
    }

    @Test
    public void unsupportedTypeIsRefused() throws Exception {
        // An image type with no text leaves the contact list out and shows a toast naming the
        // type.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, send).setup();
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("contacts_fragment"));
        assertEquals("Unsupported MIME type: image/png", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerHandsOnTheCheckedContactsAndKeepsTheFixedOnes() throws Exception {
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "-")).setup();
        List<String> bobOnly = java.util.Collections.singletonList("bob@" + TestProsody.DOMAIN);
        app.contacts.select.SelectContactsFragment picker =
                app.contacts.select.SelectContactsFragment.newInstance("account", bobOnly, true);
        List<Object> results = new ArrayList<>();
        picker.setListener((success, accountId, picked) -> results.add(picked));
        picker.show(controller.get().getSupportFragmentManager(), "picker");
        ShadowLooper.idleMainLooper();
        RecyclerView list = picker.viewStatePresenter.listView;
        waitFor(() -> rowOf(list, "Carol Singer") != null && rowOf(list, "Bob Builder") != null);

        // bob starts checked and a click does not uncheck him, while a click on carol checks her.
        android.widget.CheckedTextView bobRow = (android.widget.CheckedTextView) rowOf(list, "Bob Builder");
        assertTrue(bobRow.isChecked());
        bobRow.performClick();
        rowOf(list, "Carol Singer").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("preselected bob stays checked", ((android.widget.CheckedTextView) rowOf(list, "Bob Builder")).isChecked());
        assertTrue(((android.widget.CheckedTextView) rowOf(list, "Carol Singer")).isChecked());

        androidx.appcompat.widget.Toolbar toolbar = picker.getView().findViewById(R.id.toolbar);
        // Triggering the done item reports to the listener once, with bob then carol, so results
        // holds a single two-item list.
        toolbar.getMenu().performIdentifierAction(R.id.done, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Collections.singletonList(java.util.Arrays.asList(
                "bob@" + TestProsody.DOMAIN, "carol@" + TestProsody.DOMAIN)), results);
    }

    /**
     * Polls for up to 15 seconds. Each round idles the main looper so work the app posted to it
     * can run, then waits up to 100 ms on the queue; if nothing arrives, the test fails with "bob
     * got nothing".
     */
    private MessageStanza nextForBob() throws Exception {
        MessageStanza got = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (got == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            got = bobReceived.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull("bob got nothing", got);
        return got;
    }
}
