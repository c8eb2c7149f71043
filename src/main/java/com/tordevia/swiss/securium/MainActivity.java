/*
 * Hosts the main tab fragment and, on two-panel layouts, a chat pane beside it; on single-panel
 * layouts conversations open in ChatActivity instead. Launch and new intents (search, history,
 * chat, unread-message and missed-call actions) all go through handleIntent. While
 * DatabaseSecurityManager reports the database locked, handleIntent parks the intent in
 * pendingIntent, and onXmppReady replays it. onCreate starts the chain of runtime permission
 * requests, registers with SecurityManager and subscribes to account changes so that an empty
 * account id starts the login action. Methods share the fragments through the tags
 * "MainTabFragment" and "chatFragment".
 */
package com.tordevia.swiss.securium;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.room.EmptyResultSetException;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.fragments.main.MainFragment;
import com.tordevia.swiss.securium.model.room.Account;

import app.chat.viewholder.TabPagerAdapter;
import app.db.conversation.AccountRoomDao;
import chat.message.model.BaseMessage;
import chat.message.model.ChatConversation;
import app.security.DatabaseSecurityManager;
import app.settings2.SettingsHolder;
import app.presence.AccountManager2;
import app.presence.ActiveIdTracker;
import app.presence.ActivityStack;
import app.base.EmptyChatFragment;
import app.chat.ui.ChatFragment;
import app.contacts.select.ContactListPresenter;
import app.contacts.select.ShareFragment;
import app.messenger.client.core.ui.main.MainView;
import app.settings.SettingsFragment2;
import com.mikepenz.materialdrawer.Drawer;
import androidx.fragment.app.FragmentManager;
import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.fragment.app.FragmentTransaction;
import m.navigation.ActivityNavigator;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.AbstractMap;

public class MainActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, MainView, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Pairs of request code and permission, asked for in array order by requestPermissionFrom.
     * onRequestPermissionsResult checks for the first code to continue with index 1.
     */
    public static final AbstractMap.SimpleEntry[] permissionRequests;
    static {
        permissionRequests = new AbstractMap.SimpleEntry[]{
                new AbstractMap.SimpleEntry<>(3276, Manifest.permission.RECORD_AUDIO),
                new AbstractMap.SimpleEntry<>(6552, Manifest.permission.READ_PHONE_STATE)
        };
    }
    /**
     * Intent that arrived while the database was locked; onXmppReady handles it and then clears
     * it.
     */
    public Intent pendingIntent;
    /**
     * Account-change subscription made in onCreate and disposed in onDestroy.
     */
    public Disposable chatSubscription;

    // asks for the permissions one after another; the next one follows from the result callback
    @TargetApi(23)
    public final void requestPermissionFrom(int index) {
        // An already granted permission needs no callback, so the method recurses straight to the
        // next index. The pre-increment stops the chain after the last entry. For example, if
        // RECORD_AUDIO is granted, this calls requestPermissionFrom(1) at once. If it is not
        // granted, it requests with code 3276 and waits for onRequestPermissionsResult. The index
        // must be within the array.
        AbstractMap.SimpleEntry perm = permissionRequests[index];

        if (checkSelfPermission((String) perm.getValue()) != android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{ (String)perm.getValue() }, (int)perm.getKey());
        }
        else if (++index != permissionRequests.length)
            requestPermissionFrom(index);
    }

    @Override
    public void toggleDrawer() {
        // Returns quietly when the main fragment or its drawer is missing. It toggles only when
        // both the drawer layout and the slider exist: an open drawer is closed and a closed one
        // is opened.
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainTabFragment");
        if (fragment == null) return;
        Drawer drawerController = fragment.drawerController;
        if (drawerController == null) return;

        DrawerLayout drawerLayout = drawerController.getDrawerLayout();
        if (drawerLayout != null && drawerController.getSlider() != null && drawerController.isDrawerOpen()) drawerController.closeDrawer();
        else if (drawerLayout != null && drawerController.getSlider() != null) drawerController.openDrawer();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() keeps returning the launch intent; the new intent only
        // reaches handleIntent here.
        handleIntent(intent);
    }
    /**
     * Only the first request's code moves the chain on, and the grant result is not read, so a
     * denied microphone permission still leads to the phone-state request. The result for the
     * second code ends the chain.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3276) {
            requestPermissionFrom(1);
        }
    }

    public void closeChat() {
        // The chat presenter is closed before its fragment is replaced. The placeholder gets a
        // different tag, so a later lookup of "chatFragment" returns null and openConversation
        // builds a new ChatFragment.
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chatFragment");
        if (chatFragment != null) {
            chatFragment.presenter.close();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentChat, new EmptyChatFragment(), "EmptyChatFragment");
        transaction.commit();
    }

    public void showContacts() {
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainTabFragment");
        if (fragment != null) {
            // Page 1 is the same tab that handleIntent treats as the ShareFragment for contact
            // search.
            fragment.pager.setCurrentItem(1);
        }
    }

    /** The empty-history link: chats are started from the contacts tab. */
    public void showChatTab() {
        showContacts();
    }

    /** The chat pane goes back to the empty placeholder (after its chat was deleted). */
    public void showEmptyChat() {
        // Same swap as closeChat, but no chat presenter is closed first.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentChat, new EmptyChatFragment(), "EmptyChatFragment");
        transaction.commit();
    }

    public void showHomeScreen() {
        // In two-panel mode only the chat pane is reset, so the tab list stays visible. In
        // single-panel mode the activity stack is cleared and the fragment back stack is popped.
        if (getResources().getBoolean(R.bool.twoPanel)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentChat, new EmptyChatFragment(), "EmptyChatFragment");
            transaction.commit();
        } else {
            ActivityStack.INSTANCE.clear();

            FragmentManager fragmentManager = getSupportFragmentManager();
            for (int i = 0, count = fragmentManager.getBackStackEntryCount(); i < count; i++) {
                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE. popBackStack is queued, not
                // run at once, so the loop reads an unchanged stack and count. Popping entry 0
                // inclusively already removes every entry above it.
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(i).getId(), 1);
            }

        }
    }

    public void openChatFromMessage(ChatConversation conversation) {
        String currentMessageId = null;
        long currentMessageTime = 0;
        // The last message is the scroll target. Without one, the id stays null and the time 0, so
        // single-panel mode adds no scroll extras.
        BaseMessage agg = conversation.lastMessage;
        if (agg != null) {
            currentMessageId = agg.uuid;
            currentMessageTime = agg.timestamp;
        }
        // Passing the conversation object lets two-panel mode build the fragment from it instead
        // of from ids.
        this.openConversation(conversation.accountId, conversation.conversationId, conversation,
                currentMessageId, currentMessageTime);
    }

    public final void handleIntent(Intent intent)
    {
        // The lock check comes before the null check, so a null intent received while locked is
        // stored as well.
        if (!DatabaseSecurityManager.getInstance().isUnlocked())
        {
            pendingIntent = intent;
            return;
        }

        if (intent == null)
            return;

        // Search is handled before the account check, so it works without a current account. The
        // query is set in the search view without submitting it. Contacts reload only when the
        // presenter already has an account.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String search = intent.getStringExtra(SearchManager.QUERY);
            MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainTabFragment");
            if (fragment != null) {
                TabPagerAdapter fragmentAdapter = fragment.tabAdapter;
                Fragment tab = fragmentAdapter == null ? null : fragmentAdapter.getFragment(1);
                ShareFragment shareFragment = tab instanceof ShareFragment ? (ShareFragment) tab : null;
                if (shareFragment != null && shareFragment.presenter != null) {
                    shareFragment.searchView.setQuery(search, false);
                    ContactListPresenter presenter = shareFragment.presenter;
                    presenter.query = search;
                    if (presenter.account != null)
                        presenter.loadContacts();
                }
            }
            return;
        }

        Account account = AccountManager2.getInstance().getCurrentAccount();
        // With no current account, or one whose id is empty, the activity finishes instead of
        // routing the intent.
        if (account != null && !account.accountId.isEmpty())
        {
            if("com.tordevia.swiss.securium.SHOW_HISTORY".equals(intent.getAction())) {
                showHomeScreen();
                return;
            }
            if("com.tordevia.swiss.securium.SHOW_CHAT".equals(intent.getAction())) {
                // These extra keys differ from the "account"/"conversation" keys read below. A
                // missing account or chat id makes this branch return without doing anything.
                String accountId = intent.getStringExtra("account_uuid");
                String chatId = intent.getStringExtra("conversation_uuid");
                String messageId = intent.getStringExtra("message_uuid");
                long messageTime = intent.getLongExtra("message_time", 0);
                if (accountId != null && chatId != null) {
                    openConversation(accountId, chatId, null, messageId, messageTime);
                }
                return;
            }
            if("com.tordevia.swiss.securium.SHOW_UNREAD_MSG".equals(intent.getAction())) {
                // show home screen when more than one pending entry
                if(ActiveIdTracker.getInstance().activeIds.size() > 1) {
                    showHomeScreen();
                    return;
                }
            }
            else if("com.tordevia.swiss.securium.SHOW_MISSED_CALLS".equals(intent.getAction())
                    && ActiveIdTracker.getInstance().pendingIds.size() > 1) {
                // show home screen when more than one pending entry
                showHomeScreen();
                return;
            }

            // open the selected conversation
            String accountId = intent.getStringExtra("account");
            // Reached by the unread and missed-call actions when there is at most one pending
            // entry, and by any other action. An intent without both extras does nothing here.
            String conversationId = intent.getStringExtra("conversation");
            if (accountId != null && conversationId != null) {

                // A conversation of the current account opens at once. Any other account must
                // first be loaded and activated.
                if (accountId.equals(account.accountId)) {
                    openConversation(accountId, conversationId, null, null, 0);
                }
                else {

                    //  Switch accounts
                    AppDatabase.Companion.accountDao().observeAccountByIdSingle(accountId)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .flatMapCompletable((Function<Account, Completable>) targetAccount -> AccountManager2.getInstance().activateAccountAsync(targetAccount))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(()->{
                                        // Runs on the main thread once the account lookup on the
                                        // io scheduler and activateAccountAsync have both
                                        // completed.
                                        openConversation(accountId, conversationId, null, null, 0);

                                                    },
                                    throwable -> {
                                        // EmptyResultSetException means no stored account has that
                                        // id. It shows a dialog with the error string formatted
                                        // with the conversation id; any other error is shown as a
                                        // toast.
                                        if (throwable instanceof EmptyResultSetException)

                                        ActivityNavigator.showDialog(this,
                                                null, getString(R.string.buzz_error_404, conversationId), null, null);
                                        else {
                                            Toast.makeText(this, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                            );

               }
                // Runs right after the account switch is scheduled, without waiting for it to
                // finish, whenever both extras were present.
                ActiveIdTracker.getInstance().clearAll();
            }
        }
        else finish();
    }

    public final void openConversation(String accountId, String chatId, ChatConversation conversation,
                                  String currentMessageId, long currentMessageTime) {
        // In two-panel mode an existing chat fragment only switches chats through onChatSelected,
        // which receives the chat id and time but not the account or message id. Otherwise a
        // fragment is built from the conversation object when one is given, or else from the ids
        // and scroll target.
        if (getResources().getBoolean(R.bool.twoPanel)) {
            ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chatFragment");
            if (chatFragment == null) {
                if(conversation!=null)
                    chatFragment = ChatFragment.Companion.newInstance(conversation);
                else
                    chatFragment = ChatFragment.Companion.newInstance(accountId, chatId, currentMessageId, currentMessageTime);
                chatFragment.setTitleNoop(currentMessageId);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragmentChat, chatFragment, "chatFragment");
                transaction.commit();
            }
            else {
                chatFragment.onChatSelected(chatId, currentMessageTime);
            }
        } else {
            // In single-panel mode ChatActivity gets the ids as extras. The message id and time
            // are added only when a message id exists.
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("account_id", accountId);
            intent.putExtra("conversation_id", chatId);
            // scroll information
            if (currentMessageId != null) {
                intent.putExtra("message_id", currentMessageId);
                intent.putExtra("message_time", currentMessageTime);
            }
            startActivity(intent);
        }
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }
    @Override
    public void onBackPressed() {

        // The settings tab on page 2 gets the first chance at a back press and consumes it when
        // handleBack returns true.
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainTabFragment");
        if (mainFragment != null && mainFragment.isResumed()) {
            TabPagerAdapter adapter = mainFragment.tabAdapter;
            Fragment tab = adapter == null ? null : adapter.getFragment(2);
            SettingsFragment2 settingsFragment = tab instanceof SettingsFragment2 ? (SettingsFragment2) tab : null;
            if (settingsFragment != null && settingsFragment.isResumed() && settingsFragment.handleBack()) return;
        }

        Class backClass = ActivityStack.INSTANCE.getBackClass();
        // When the chat fragment is what back returns from, the keyboard is hidden from its
        // message input before the default back handling.
        if (backClass == ChatFragment.class) {
            ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chatFragment");

            if (chatFragment != null && chatFragment.isAdded() && chatFragment.messageInput != null)
            {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        chatFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        chatFragment.messageInput.getWindowToken(), 0);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A shared stream URI is kept as the pending upload, which the next chat screen to show
        // uploads.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                app.service.upload.UploadService.pendingUri = uri;
            }
        }


        // The activity draws its own toolbars, so the default action bar is hidden.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_main2);

        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them. In single-panel mode the main fragment takes the fragmentChat container.
        if (savedInstanceState == null)
        {
            MainFragment mainFragment = new MainFragment();

            if (getResources().getBoolean(R.bool.twoPanel)) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragmentMain, mainFragment, "MainTabFragment");
                transaction.commit();

                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.fragmentChat, new EmptyChatFragment(), "EmptyChatFragment");
                transaction2.commit();

            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragmentChat, mainFragment, "MainTabFragment");
                transaction.commit();
            }
        }
        // Runs the queued commits now, so "MainTabFragment" can already be found by tag when
        // handleIntent runs below.
        getSupportFragmentManager().executePendingTransactions();

        // placeholder for the chat pane when the layout has one
        if(findViewById(R.id.main_screen_chat_fragment_container) != null && savedInstanceState == null) {
            EmptyChatFragment emptyChatFragment = new EmptyChatFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_screen_chat_fragment_container, emptyChatFragment, "chatFragment");
            transaction.commit();
        }

        hasPendingDialog = true;
        isSecureMode = true;
        // The permission chain runs only on API 23 and later, matching the @TargetApi(23) method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissionFrom(0);
        handleIntent(getIntent());
        SecurityManager.getInstance().register(this);

        // distinctUntilChanged skips repeated equal account values. An account with an empty id
        // starts the default login action, and errors are shown as a toast.
        chatSubscription = AccountManager2.getInstance().accountSubject.distinctUntilChanged()

                .observeOn(AndroidSchedulers.mainThread()).subscribe(account -> {
                    if (TextUtils.isEmpty(account.accountId)) {
                        ActivityNavigator.startAction(this, "com.tordevia.swiss.securium.ACTION_LOGIN_DEFAULT", false);
                    }
                }, throwable -> {
                    Toast.makeText(this, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                });

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here keeps the login redirect from firing into a destroyed activity.
        if (chatSubscription != null) {
            chatSubscription.dispose();
            chatSubscription = null;
        }
    }


    @Override
    public void onServiceReady() {
    }

    public void onResume() {
        super.onResume();
        // onServiceReady is empty here, so this call has no effect in this class.
        if (bound)
            onServiceReady();

        // without a master password the security settings are reset
        if(!SecurityPrefs.hasMasterPassword(getBaseContext())) {
            SettingsHolder.getGlobalInstance().setIntSetting(1);
            SecurityPrefs.setUseFingerprint(getBaseContext(), false);
            SecurityPrefs.setLogoutInterval(getBaseContext(), -1L);
        }
    }

    public void onStop() {
        super.onStop();
    }
    public boolean onMenuItemClick(MenuItem item) {
        // Toolbar menu clicks reuse the options-menu handler, so both paths share one handler.
        return this.onOptionsItemSelected(item);
    }



    @Override
    public void onXmppReady() {

        // The intent saved while the database was locked is handled now, then cleared so it runs
        // only once.
        if (this.pendingIntent != null) {
            handleIntent(this.pendingIntent);
            this.pendingIntent = null;
        }
    }

    /**
     * A password sign-in from the drawer's login dialog succeeded and that account is the current one:
     * the chat pane shown belonged to the previous account, so the home screen is shown.
     */
    public void onAccountLoggedIn() {
        showHomeScreen();
    }
}
