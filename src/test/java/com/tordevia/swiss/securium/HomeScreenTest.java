/*
 * Drives the home screen under Robolectric against a TestProsody server that is created for each
 * test, with alice logged in before every test and the screen closed after it. Tests either reach
 * MainActivity the way the launcher does (launchHome follows the intent InitialActivity records)
 * or build it straight from an intent. They then click through the tabs, the drawer, dialogs and
 * settings sub screens. startHome keeps the activity controller in `home` so tearDown can close
 * it. rows() settles the debounced history list at a fixed 1080x1920 size, and texts() and find()
 * walk view trees for shown text. Conversations are written to the database off the main thread
 * before the screen starts, so the first list query already sees them.
 */
package com.tordevia.swiss.securium;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.fragments.main.MainFragment;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.preference.BaseSoundPreference;
import com.tordevia.swiss.securium.xmpp.TestProsody;
import com.tordevia.swiss.securium.xmpp.XmppConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.account.token.SharedAccount;
import app.jingle.session.Jid;
import app.presence.AccountSyncManager;
import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;
import app.settings.SecuritySettingsFragment;
import app.settings2.SettingsHolder;
import app.ui.fragments.CertificateFragment;
import ch.tordevia.securium.sdk.activity.TurnOnSecurityCodeActivity;
import app.presence.AccountManager2;
import app.ui.history.HistoryFragment;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;

/** The home screen reached from the launcher with a logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private TestProsody prosody;
    private Account alice;
    /**
     * Set only by startHome: tests that build MainActivity themselves leave it null, and tearDown
     * then skips the lifecycle calls.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        prosody = new TestProsody("prosody-home");
        // logIn is handed the server, so the server is created first.
        alice = TestApp.logIn(prosody, "alice");
    }

    @After
    public void tearDown() throws Exception {
        // closed as the user leaves it: what the service's and server's stop still post finds no screen to lay out
        if (home != null) {
            home.pause().stop().destroy();
        }
        TestApp.stopService();
        prosody.stop();
    }

    private MainActivity startHome() throws Exception {
        home = launchHome();
        return home.get();
    }

    /** The launcher as the user starts it, with a logged-in account: the home screen it opens. */
    public static ActivityController<MainActivity> launchHome() throws Exception {
        StartApp.bindServiceAsAndroidDoes();
        Activity launcher = Robolectric.buildActivity(InitialActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs the launcher's posted work, so its hand-off to MainActivity has been recorded
        // before the next line reads it; without this the started intent could be null.
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started activities but does not start them, so MainActivity is built
        // from the recorded intent to keep its extras.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return home;
    }

    public static MainFragment mainFragment(MainActivity main) {
        // Looked up by tag, so this returns null until the activity has added the fragment;
        // callers use it only after setup.
        return (MainFragment) main.getSupportFragmentManager().findFragmentByTag("MainTabFragment");
    }

    private static HistoryFragment history(MainActivity main) {
        // Index 0 is the history tab, the first of the three tabs that
        // showsTheTabsAndTheDrawerWithTheAccount checks.
        return (HistoryFragment) mainFragment(main).tabAdapter.getFragment(0);
    }

    private void storeConversation(String peer, String text) throws Exception {
        offMain(() -> {
            // Keyed by peer name and alice's id, with the full JID, e.g. "carol" gives "carol@" +
            // DOMAIN, which the tests later look up with loadConversation.
            Conversation conv = AppDatabase.Companion.getCallDao().getOrCreateConversation(peer, alice.getId(),
                    peer + "@" + TestProsody.DOMAIN, false);
            // The message id is the peer plus "-1", e.g. "carol-1"; the text is what the tests
            // then look for in the list rows.
            AppDatabase.Companion.getMessageDao().insert(new ChatMessage(peer + "-1", conv, text, 0, 10));
            // offMain runs a value-returning callable, so the block returns null.
            return null;
        });
    }

    /** The history list's rows once the list has settled (the query is debounced), laid out as on screen. */
    private static List<View> rows(HistoryFragment fragment, int expected) throws Exception {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // 250 ms of looper time lets the debounced query fire; the real sleep then gives its
            // background thread time, and the second idle delivers the result.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // Without a measure and layout the RecyclerView creates no child views, so there would
            // be no rows to click or read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // A hidden list or one with no adapter counts as 0 rows, which is how an empty history
            // matches expected 0.
            int count = list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
            // After 15 s of wall-clock time the assertEquals fails with the count actually shown
            // instead of looping forever.
            if (count == expected || System.currentTimeMillis() > deadline) {
                assertEquals(expected, count);
                List<View> rows = new ArrayList<>();
                // Only laid-out children are returned, which can be fewer than the adapter's count
                // when rows don't fit in 1920 px.
                for (int i = 0; i < list.getChildCount(); i++) {
                    rows.add(list.getChildAt(i));
                }
                return rows;
            }
        }
    }

    private static List<String> texts(View view, List<String> out) {
        // Pre-order, depth-first: a view's own text comes before its children's, and TextView
        // subclasses such as buttons count too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // Returns the list it was given, so callers can pass a fresh list and use the result
        // inline.
        return out;
    }

    @Test
    public void showsTheTabsAndTheDrawerWithTheAccount() throws Exception {
        MainActivity main = startHome();
        MainFragment fragment = mainFragment(main);
        assertEquals(3, fragment.tabLayout.getTabCount());
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tabs.add(((TextView) fragment.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.text)).getText().toString());
        }
        // The first title comes from a resource and the other two are compared as literal English
        // text.
        assertEquals(List.of(main.getString(R.string.title_history), "Contacts", "Settings"), tabs);

        List<Integer> drawerStates = new ArrayList<>();
        // Records every drawer state change, so the click below can be proved to have started the
        // drawer moving.
        fragment.drawerController.getDrawerLayout().addDrawerListener(new androidx.drawerlayout.widget.DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                drawerStates.add(state);
            }
        });
        androidx.appcompat.widget.Toolbar toolbar = history(main).getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton in the toolbar is clicked, not only the first one found.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();  // the navigation button opens the drawer
            }
        }
        // Settling only shows the slide has begun; the drawer content is read without waiting for
        // it to finish opening.
        assertTrue(drawerStates.contains(androidx.drawerlayout.widget.DrawerLayout.STATE_SETTLING));  // sliding open
        List<String> drawer = texts(fragment.drawerController.getSlider(), new ArrayList<>());
        assertTrue(drawer.toString(), drawer.contains("alice"));
        assertTrue(drawer.toString(), drawer.contains("Invite a user") && drawer.contains("Sign out"));
    }

    @Test
    public void aStoredConversationIsListedAndOpensItsChat() throws Exception {
        storeConversation("carol", "hello there");
        MainActivity main = startHome();
        List<View> rows = rows(history(main), 1);
        assertTrue(texts(rows.get(0), new ArrayList<>()).toString(), texts(rows.get(0), new ArrayList<>()).contains("hello there"));

        rows.get(0).performClick();
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries alice's account id and the id of the stored conversation, read
        // back from the database by its full JID.
        assertEquals(alice.accountId, chat.getStringExtra("account_id"));
        assertEquals(offMain(() -> AppDatabase.Companion.getCallDao().loadConversation(alice.getId(),
                "carol@" + TestProsody.DOMAIN).conversationId), chat.getStringExtra("conversation_id"));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        storeConversation("carol", "hello there");
        storeConversation("dave", "see you");
        MainActivity main = startHome();
        HistoryFragment fragment = history(main);
        rows(fragment, 2);

        SearchView search = (SearchView) fragment.getToolbar().getMenu().findItem(R.id.menu_search).getActionView();
        // submit false only changes the query text, as typing does, without sending a search.
        search.setQuery("hello", false);
        // The toggle is asserted visible once a query is present.
        assertEquals(View.VISIBLE, fragment.toggleButton.getVisibility());
        rows(fragment, 0);  // no contact is named so
        fragment.toggleButton.performClick();  // search the messages instead
        List<View> rows = rows(fragment, 1);
        assertTrue(texts(rows.get(0), new ArrayList<>()).contains("hello there"));
    }

    @Test
    public void deletingAConversationRemovesIt() throws Exception {
        storeConversation("carol", "hello there");
        MainActivity main = startHome();
        HistoryFragment fragment = history(main);
        List<View> rows = rows(fragment, 1);

        // A long press opens the row's option menu as a dialog, found below as the latest one
        // shown.
        rows.get(0).performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        // find returns the menu row that holds the Delete text; if it is missing, the assertion
        // message lists every text in the menu.
        View delete = find(menu.getWindow().getDecorView(), main.getString(R.string.button_delete));
        assertNotNull(texts(menu.getWindow().getDecorView(), new ArrayList<>()).toString(), delete);
        delete.performClick();
        ShadowLooper.idleMainLooper();
        // Delete opens a second dialog asking for confirmation; its positive button performs the
        // deletion.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until the list is empty, and then checks the empty view and that the conversation
        // row is gone from the database.
        rows(fragment, 0);
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(null, offMain(() -> AppDatabase.Companion.getCallDao().loadConversation(alice.getId(),
                "carol@" + TestProsody.DOMAIN)));
    }

    /** The row (below its list) or view that shows the text. */
    public static View find(View view, String text) {
        // contentEquals compares against the CharSequence, so styled text matches too; the first
        // match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            // Climbs until the parent is a RecyclerView or is not a View at all. Example: TextView
            // in a LinearLayout in a RecyclerView returns the LinearLayout; with no RecyclerView
            // above, the topmost view is returned.
            while (row.getParent() instanceof View && !((View) row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view in the tree shows exactly this text.
        return null;
    }

    @Test
    public void switchingToTheSecondAccountFromTheDrawerReconnectsAsIt() throws Exception {
        // Arguments are the JID, password, product id and user name, matching how the login tests
        // shape accounts.
        Account bob = new Account(Jid.parse("bob@" + TestProsody.DOMAIN), "bob-secret", "test", "bob");
        offMain(() -> {  // bob signed in on this device before: his account and its token are kept
            AppDatabase.Companion.getAccountDao().insert(bob);
            SharedAccount record = new SharedAccount(AccountSyncManager.getInstance().buildSyncRequest(bob, true));
            record.accessToken = "bob-token";
            // Expiry set 3600_000 ms, one hour, ahead of now.
            record.tokenExpiresAt = new Date(System.currentTimeMillis() + 3600_000);
            // The record is added to the sync client's in-memory account store, next to the Room
            // row inserted above.
            AccountSyncManager.getInstance().syncClient.accountStore.accounts.add(record);
            return null;
        });
        MainActivity main = startHome();
        MainFragment fragment = mainFragment(main);
        // The drawer's account header view, whose small profile icons and name are read below.
        View header = fragment.getDrawer().a.U;
        // The small first profile icon becomes visible once the header holds a second account to
        // switch to.
        TestApp.waitFor(() -> header.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_small_first)
                .getVisibility() == View.VISIBLE);

        header.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_small_first).performClick();
        // The switch is asynchronous: first the current account changes, then bob's stored
        // connection state reaches ONLINE.
        TestApp.waitFor(() -> bob.accountId.equals(AccountManager2.getInstance().getCurrentAccount().accountId));
        TestApp.waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(bob.accountId).connectionState)
                == XmppConnection.ConnectionState.ONLINE);
        // Lets the header's posted update run before its name text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("bob", ((TextView) header.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_name))
                .getText().toString());  // the header names the current account
    }

    /** The settings tab's security screen: the code turned on there and an auto-lock interval lock the next start. */
    @Test
    public void aCodeTurnedOnInTheSettingsTabWithAnAutoLockIntervalLocksTheNextStart() throws Exception {
        MainActivity main = startHome();
        SecuritySettingsFragment security = (SecuritySettingsFragment) settingsScreen(main, R.string.pref_title_security);

        // Tapping the security code row starts TurnOnSecurityCodeActivity; the intent is taken
        // from the recorded starts.
        SecuritySettingsTest.row(security, main.getString(R.string.security_code)).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TurnOnSecurityCodeActivity.class.getName(), next.getComponent().getClassName());
        // Paused and later resumed around the code screen, as when another activity covers the
        // home screen.
        home.pause();
        TurnOnSecurityCodeActivity turnOn = Robolectric.buildActivity(TurnOnSecurityCodeActivity.class, next).setup().get();
        turnOn.binding.passwordEdit.setText("abcdef");
        turnOn.binding.confirmPasswordEdit.setText("abcdef");
        // Both fields hold the same six letters, so saving is expected to succeed and finish the
        // screen.
        turnOn.binding.saveButton.performClick();
        assertTrue(turnOn.isFinishing());
        home.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(SecurityPrefs.checkMasterPassword(main, "abcdef"));

        // Entries are read up front to check later that the row's summary shows the chosen one.
        String[] entries = main.getResources().getStringArray(R.array.autoLogoutEntries);
        SecuritySettingsTest.row(security, main.getString(R.string.pref_title_auto_lock)).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is the one stored as 300000 ms, five minutes.
        Shadows.shadowOf(choice.getListView()).performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertEquals(300000L, SecurityPrefs.getLogoutInterval(main));
        assertTrue(SecuritySettingsTest.has(SecuritySettingsTest.row(security, main.getString(R.string.pref_title_auto_lock)), entries[2]));

        // Re-initialising the singleton from the application stands for the next start, which must
        // come up locked.
        SecurityManager.getInstance().initialize(RuntimeEnvironment.getApplication());  // the next start
        assertTrue(SecurityManager.getInstance().locked);
    }

    /** The settings tab's sub screen with the given title, opened from the tab's root. */
    private static PreferenceFragmentCompat settingsScreen(MainActivity main, int title) {
        // Page 2 is the settings tab.
        mainFragment(main).pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // The settings screens live in the tab fragment's child fragment manager: the root under
        // "SettingsRoot" and the opened one under "SubSettingsFragment".
        androidx.fragment.app.FragmentManager tab = mainFragment(main).tabAdapter.getFragment(2).getChildFragmentManager();
        SecuritySettingsTest.row((PreferenceFragmentCompat) tab.findFragmentByTag("SettingsRoot"), main.getString(title)).performClick();
        ShadowLooper.idleMainLooper();
        // Null if clicking the row did not open a sub screen.
        return (PreferenceFragmentCompat) tab.findFragmentByTag("SubSettingsFragment");
    }

    /** The message tone chooser: the tapped row plays its sound, and OK stores it as the one new messages play. */
    @Test
    public void aSoundPickedInTheChooserIsPlayedAndStored() throws Exception {
        // Gives every data source empty media info, so the preview player accepts any sound
        // without Robolectric's media player shadow rejecting it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MainActivity main = startHome();
        PreferenceFragmentCompat notifications = settingsScreen(main, R.string.pref_screen_notifications);
        SecuritySettingsTest.row(notifications, main.getString(R.string.pref_title_message_tone)).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 of the chooser's list is "Chime", the row tapped next.
        assertEquals("Chime", chooser.getListView().getAdapter().getItem(4));
        Shadows.shadowOf(chooser.getListView()).performItemClick(4);
        // The raw resource is addressed by its numeric id in the URI path, the form the stored
        // preference is compared with.
        Uri chime = Uri.parse("android.resource://" + main.getPackageName() + "/raw/" + R.raw.message_chime);
        BaseSoundPreference tone = notifications.findPreference(main.getString(R.string.key_message_ringtone));
        // Tapping a row only sets the preview player's data source; nothing is stored until OK.
        assertEquals(DataSource.toDataSource(main, chime), Shadows.shadowOf(tone.player).getDataSource());

        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(chime, new SettingsHolder(main).getMessageRingtoneUri(main, false));  // read anew: the static SettingsHolder may hold an earlier test's file
        assertNull(tone.player);  // the preview ends with the chooser
    }

    /** A chat background preset picked in the settings tab is the picture the chat then shows. */
    @Test
    public void aBackgroundPresetPickedInTheSettingsTabShowsInTheChat() throws Exception {
        storeConversation("carol", "hello there");
        MainActivity main = startHome();
        PreferenceFragmentCompat chats = settingsScreen(main, R.string.pref_screen_chat);
        // frames at the display's pace, as on a device: the picker's layout listener asks for a layout on every pass
        ShadowChoreographer.setPaused(true);
        SecuritySettingsTest.row(chats, main.getString(R.string.settings_chat_background)).performClick();
        // Only 100 ms of looper time are run while frames are paused, enough to show the picker.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The third option of the picker is picked, and the dialog is expected to dismiss itself.
        picker.findViewById(R.id.options_detailed_option3).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        // Frames are resumed before the history list is laid out.
        ShadowChoreographer.setPaused(false);

        rows(history(main), 1).get(0).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ImageView background = chat.findViewById(R.id.chat_background);
        TypedValue shown = new TypedValue();
        // The shown drawable is compared by the file path of the resource it came from, e.g. the
        // status_icon3 path, not by drawable instance.
        main.getResources().getValue(Shadows.shadowOf(background.getDrawable()).getCreatedFromResId(), shown, true);
        TypedValue picked = new TypedValue();
        main.getResources().getValue(R.drawable.status_icon3, picked, true);
        assertEquals(picked.string, shown.string);
    }

    /** The Info screen's server certificate after the login: the test server's, subject and issuer. */
    @Test
    public void theCertificateViewerShowsTheServersCertificateAfterTheLogin() throws Exception {
        MainActivity main = startHome();
        // Waits until the account is ONLINE, so the connection has taken place before the
        // certificate screen opens.
        TestApp.waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).connectionState)
                == XmppConnection.ConnectionState.ONLINE);
        PreferenceFragmentCompat info = settingsScreen(main, R.string.pref_screen_info);
        SecuritySettingsTest.row(info, main.getString(R.string.pref_title_certificate)).performClick();
        ShadowLooper.idleMainLooper();
        // The viewer is added to the Info screen's parent fragment manager under
        // "show_ssl_certificate".
        CertificateFragment viewer = (CertificateFragment) info.getParentFragmentManager().findFragmentByTag("show_ssl_certificate");
        List<String> shown = texts(viewer.container, new ArrayList<>());
        // Each value follows its label in the text list: the common name label at index i has its
        // value at i + 1.
        assertEquals(TestProsody.DOMAIN, shown.get(shown.indexOf(main.getString(R.string.cert_common_name)) + 1));
        assertEquals(TestProsody.DOMAIN, shown.get(shown.indexOf(main.getString(R.string.cert_signedby_common_name)) + 1));
    }

    /** The Contacts tab: the roster, a contact flagged as favourite from its options, the favourites mode, a chat opened. */
    @Test
    public void contactsTabFlagsAFavouriteAndOpensItsChat() throws Exception {
        // The roster is stored on the server before the screen starts, so the Contacts tab loads
        // both entries.
        prosody.storeRoster("alice", "bob@" + TestProsody.DOMAIN, "Bob Builder", "carol@" + TestProsody.DOMAIN, "Carol Singer");
        MainActivity main = startHome();
        // Page 1 is the Contacts tab.
        mainFragment(main).pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        app.contacts.select.ShareFragment contacts = (app.contacts.select.ShareFragment) mainFragment(main).tabAdapter.getFragment(1);
        RecyclerView list = contacts.tabController.listView;
        TestApp.waitFor(() -> ShareActivityTest.shownNames(list).equals(List.of("Bob Builder", "Carol Singer")));

        ShareActivityTest.rowOf(list, "Carol Singer").performLongClick();
        ShadowLooper.idleMainLooper();
        RecyclerView options = com.afollestad.materialdialogs.list.DialogListExtKt.getRecyclerView(
                (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog());
        // The dialog's option list is laid out by hand, at most 1920 px high, so its rows exist to
        // be clicked.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, 1920);
        options.getChildAt(0).performClick();  // flag
        // The flag is confirmed in the session DAO's isFavorite, written asynchronously.
        TestApp.waitFor(() -> offMain(() -> AppDatabase.Companion.getSessionDao().find(alice.accountId, "carol@" + TestProsody.DOMAIN).isFavorite));

        contacts.modeSpinner.setSelection(1);  // favourites
        TestApp.waitFor(() -> ShareActivityTest.shownNames(list).equals(List.of("Carol Singer")));
        ShareActivityTest.rowOf(list, "Carol Singer").performClick();
        // A one-element array lets the lambda below keep the intent across polls.
        Intent[] chat = new Intent[1];
        TestApp.waitFor(() -> {  // the start's permission request goes first
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            // Each call takes the next recorded start; an intent with no component is skipped and
            // the last one with a component is kept.
            chat[0] = next != null && next.getComponent() != null ? next : chat[0];
            return chat[0] != null;
        });
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(offMain(() -> AppDatabase.Companion.getCallDao().loadConversation(alice.getId(),
                "carol@" + TestProsody.DOMAIN).conversationId), chat[0].getStringExtra("conversation_id"));
    }

    /** A message notification's intent opens the home screen on that conversation's chat. */
    @Test
    public void aShowChatIntentOpensThatChat() throws Exception {
        StartApp.bindServiceAsAndroidDoes();
        // The notification's extras use "account_uuid" and "conversation_uuid"; the chat intent is
        // expected to carry them as "account_id" and "conversation_id".
        Intent show = new Intent("com.tordevia.swiss.securium.SHOW_CHAT").setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("account_uuid", alice.accountId).putExtra("conversation_uuid", "conversation-1");
        // Built directly from the intent, not through the launcher, so `home` stays null and
        // tearDown skips it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, show).setup().get();
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("conversation-1", chat.getStringExtra("conversation_id"));
        assertEquals(alice.accountId, chat.getStringExtra("account_id"));
    }
}
