/*
 * Exercises sign-in end to end under Robolectric, against one TestProsody server and one
 * TestAuthHost shared by the whole class. Before each test the app's preferences are pointed at
 * the server's port, a fixed ANDROID_ID is set, the singleton account cache is re-read from this
 * device's account manager, and the token lifetime is reset. After each test the service stops and
 * the current account is cleared. Tests type into LoginActivity, follow an invite link, or host
 * account fragments in a bare LoginActivity. They then check the database, the account manager's
 * USERNAME, ACCESSTOKEN and REFRESHTOKEN user data, and the requests the sign-in host recorded.
 */
package com.tordevia.swiss.securium;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static com.tordevia.swiss.securium.TestApp.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.TestProsody;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import app.account.token.SharedAccount;
import app.account.token.SharedAccountCache;
import app.presence.AccountManager2;

/**
 * Logging in, as a user does it, against the test sign-in service (the token stand-in) and prosody:
 * the login screen, errors, a second account and deleting one, the invite link, token refresh and
 * logout.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = LoginTest.AccountManagerAsAndroid.class)
public class LoginTest {
    /** Android's account manager takes null user data (Robolectric's throws on it): as Android, keep no value. */
    @Implements(AccountManager.class)
    public static class AccountManagerAsAndroid extends ShadowAccountManager {
        /**
         * Copies only entries whose string value is non-null into a new Bundle, e.g. USERNAME
         * "alice" with REFRESHTOKEN null keeps just USERNAME. Non-string values read as null and
         * are dropped as well; userdata itself must be non-null, since keySet is called on it.
         */
        @Implementation
        @Override
        protected boolean addAccountExplicitly(android.accounts.Account account, String password, android.os.Bundle userdata) {
            android.os.Bundle values = new android.os.Bundle();
            for (String key : userdata.keySet()) {
                if (userdata.getString(key) != null) {
                    values.putString(key, userdata.getString(key));
                }
            }
            return super.addAccountExplicitly(account, password, values);
        }
    }

    /**
     * Static: the servers start once in startServers and serve every test in the class.
     */
    private static TestProsody prosody;
    private static TestAuthHost authHost;
    private Context device;

    @BeforeClass
    public static void startServers() throws Exception {
        prosody = new TestProsody("prosody-login");
        authHost = new TestAuthHost();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        authHost.stop();
        prosody.stop();
    }

    @Before
    public void freshDevice() {
        device = RuntimeEnvironment.getApplication();
        // commit, not apply, so the port is written before the service binds at the end of this
        // method.
        device.getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE).edit()
                .putString("XMPP_PORT", Integer.toString(prosody.port)).commit();
        // The fixed id is what loginScreenStoresTheAccountWithItsTokensAndConnects expects as
        // device_id in the sign-in request.
        Settings.Secure.putString(device.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        // the account cache lives on in the singleton: it reads this device's (empty) account manager
        SharedAccountCache store = AccountManager2.getInstance().systemAccounts.syncClient.accountStore;
        store.accounts = null;
        store.init(device);
        // Resets the lifetime that the token refresh test lowers to 10 s.
        authHost.server.expiresIn = 3600;
        StartApp.bindServiceAsAndroidDoes();
    }

    @After
    public void disconnect() throws Exception {
        TestApp.stopService();
        offMain(() -> {
            // Runs off the main thread through offMain; clearing the current account keeps one
            // test's login from reaching the next.
            AccountManager2.getInstance().applyAccount(null);
            return null;
        });
    }

    private static androidx.recyclerview.widget.RecyclerView laidOut(androidx.recyclerview.widget.RecyclerView list) {
        // Measures and lays out at 1080x1920 so the RecyclerView creates its rows, and returns the
        // same list so a waitFor condition can count children inline.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private Activity typeAndSignIn(Intent intent, String product, String user, String password) {
        Activity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.product_id)).setText(product);
        ((EditText) screen.findViewById(R.id.username)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // Lets work posted by the edited fields run before the click.
        ShadowLooper.idleMainLooper();
        // performClick returns true only when a click listener is set.
        assertTrue(screen.findViewById(R.id.btn_login).performClick());
        return screen;
    }

    private Account logInFromTheScreen(String user) throws Exception {
        // The password is the user name plus "-secret", e.g. "alice-secret".
        Activity screen = typeAndSignIn(new Intent(device, LoginActivity.class), "test", user, user + "-secret");
        waitFor(() -> screen.isFinishing());
        // The active account is read once the login screen finishes.
        return offMain(() -> AppDatabase.Companion.getAccountDao().getActiveAccount());
    }

    private android.accounts.Account systemAccount(String user) {
        for (android.accounts.Account account : AccountManager.get(device).getAccountsByType("SwissSecurium")) {
            // Accounts are matched by their USERNAME user data among accounts of type
            // "SwissSecurium"; the result is null when none matches.
            if (user.equals(AccountManager.get(device).getUserData(account, "USERNAME"))) {
                return account;
            }
        }
        return null;
    }

    private SharedAccount tokensOf(Account account) {
        // Fetches the token record by building the same kind of sync request the app uses for this
        // account.
        return AccountManager2.getInstance().systemAccounts.syncClient.getAccount(
                AccountManager2.getInstance().systemAccounts.buildSyncRequest(account, true));
    }

    @Test
    public void loginScreenStoresTheAccountWithItsTokensAndConnects() throws Exception {
        Account alice = logInFromTheScreen("alice");

        assertEquals("alice@" + TestProsody.DOMAIN, alice.getJid().getBareJid());
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf((android.app.Application) device).getNextStartedActivity().getComponent().getClassName());
        // The last request the sign-in host recorded is the login's password grant.
        Map<String, String> request = authHost.server.requests.get(authHost.server.requests.size() - 1);
        assertEquals("password", request.get("grant_type"));
        assertEquals("android-7", request.get("device_id"));
        android.accounts.Account system = systemAccount("alice");
        assertNotNull(system);
        // The host maps the stored access token back to its user, which proves the token it issued
        // was saved.
        assertEquals("alice", authHost.server.userOf(AccountManager.get(device).getUserData(system, "ACCESSTOKEN")));
        assertNotNull(AccountManager.get(device).getUserData(system, "REFRESHTOKEN"));
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).connectionState)
                == XmppConnection.ConnectionState.ONLINE);
    }

    @Test
    public void emptyPasswordAndWrongPasswordShowTheirErrors() throws Exception {
        // A whitespace-only password is rejected with the invalid_password error on the password
        // field.
        Activity screen = typeAndSignIn(new Intent(device, LoginActivity.class), "test", "alice", "   ");
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.invalid_password),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.password_layout)).getError()));

        ((EditText) screen.findViewById(R.id.password)).setText("not-her-password");
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btn_login).performClick();
        TextInputLayout username = screen.findViewById(R.id.username_layout);
        // The wrong-password reply arrives asynchronously, so the test waits for the username
        // field's error.
        waitFor(() -> username.getError() != null);
        assertEquals(screen.getString(R.string.incorrect_username), username.getError().toString());
        // The button is back to its sign-in text, and neither the database nor the account manager
        // holds an account.
        assertEquals(screen.getString(R.string.button_sign_in), ((TextView) screen.findViewById(R.id.btn_login)).getText().toString());
        assertNull(offMain(() -> AppDatabase.Companion.getAccountDao().getActiveAccount()));
        assertNull(systemAccount("alice"));
    }

    @Test
    public void secondAccountIsAddedAndOneDeleted() throws Exception {
        Account alice = logInFromTheScreen("alice");
        // The addAccount extra adds bob as a second account; the active account stays alice.
        Activity adding = typeAndSignIn(new Intent(device, LoginActivity.class).putExtra("addAccount", true), "test", "bob", "bob-secret");
        waitFor(() -> adding.isFinishing());
        assertEquals(2, offMain(() -> AppDatabase.Companion.getAccountDao().getAccounts()).size());
        assertNotNull(systemAccount("bob"));
        assertEquals(alice.accountId, offMain(() -> AppDatabase.Companion.getAccountDao().getActiveAccount()).accountId);

        // the accounts list: bob's row, its menu's delete entry, then yes
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The accounts fragment is hosted in the bare LoginActivity's container, outside its
        // normal navigation.
        com.tordevia.swiss.securium.fragments.account.AccountsFragment accounts = new com.tordevia.swiss.securium.fragments.account.AccountsFragment();
        ((androidx.appcompat.app.AppCompatActivity) screen).getSupportFragmentManager().beginTransaction()
                .add(R.id.container, accounts).commitNow();
        waitFor(() -> laidOut(accounts.listView).getChildCount() == 2);
        // Row order follows the adapter's order, so bob's row index comes from the adapter's first
        // entry.
        int bobRow = accounts.adapter.accounts.get(0).getUsername().equals("bob") ? 0 : 1;
        accounts.listView.getChildAt(bobRow).performClick();
        ShadowLooper.idleMainLooper();
        com.afollestad.materialdialogs.MaterialDialog menu = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView entries = com.afollestad.materialdialogs.list.DialogListExtKt.getRecyclerView(menu);
        waitFor(() -> laidOut(entries).getChildCount() > 0);
        // The first menu entry is delete; it opens the confirmation dialog tagged
        // "TwoButtonDialog".
        entries.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                ((androidx.appcompat.app.AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("TwoButtonDialog");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls every 50 ms of looper time, failing after 20000 ms counted that way, until only
        // one account row is left.
        for (int waited = 0; offMain(() -> AppDatabase.Companion.getAccountDao().getAccounts()).size() > 1; waited += 50) {
            assertTrue("bob not deleted in time", waited < 20000);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); // the service's delayed steps
        }
        assertEquals(1, offMain(() -> AppDatabase.Companion.getAccountDao().getAccounts()).size());
        assertNull(systemAccount("bob"));
        assertNotNull(systemAccount("alice"));
        assertEquals(alice.accountId, AccountManager2.getInstance().getCurrentAccount().accountId);
    }

    @Test
    public void inviteLinkLogsIn() throws Exception {
        // issue returns the access token at index 0 and the refresh token at index 1, both placed
        // in the link.
        String[] tokens = authHost.server.issue("bob");
        Uri link = Uri.parse("securium://invite?product=test&jid=bob@" + TestProsody.DOMAIN
                + "&token=" + tokens[0] + "&refresh=" + tokens[1]);
        Activity invite = Robolectric.buildActivity(InviteLoginActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        TextView status = invite.findViewById(R.id.login_status_message);
        try {
            waitFor(() -> invite.isFinishing());
        } catch (AssertionError e) {
            // On timeout the failure carries the invite screen's status message.
            throw new AssertionError("the invite screen shows: " + status.getText(), e);
        }

        Account bob = offMain(() -> AppDatabase.Companion.getAccountDao().getActiveAccount());
        assertEquals("bob@" + TestProsody.DOMAIN, bob.getJid().getBareJid());
        // The product id comes from the link's product parameter.
        assertEquals("test", bob.getProductID());
        android.accounts.Account system = systemAccount("bob");
        assertEquals(tokens[0], AccountManager.get(device).getUserData(system, "ACCESSTOKEN"));
        assertEquals(tokens[1], AccountManager.get(device).getUserData(system, "REFRESHTOKEN"));
    }

    @Test
    public void expiredTokenIsRefreshedAndAStaleRefreshTokenRaisesTheNotice() throws Exception {
        authHost.server.expiresIn = 10; // within the manager's 30 s margin: expired at once
        Account alice = logInFromTheScreen("alice");
        // The first tokens are kept to prove a later login replaces the access token and to replay
        // the spent refresh token.
        String firstAccess = tokensOf(alice).accessToken;
        String firstRefresh = tokensOf(alice).refreshToken;

        // Back to an hour, so the refreshed token is not expired again at once.
        authHost.server.expiresIn = 3600;
        // on the login screen: log in with a saved account, her row
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opens the saved accounts list, which holds only alice's row.
        screen.findViewById(R.id.btnLoginWithSavedAcc).performClick();
        ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.list);
        waitFor(() -> laidOut(list).getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The stored access token changes once the expired one has been refreshed.
        waitFor(() -> !firstAccess.equals(AccountManager.get(device).getUserData(systemAccount("alice"), "ACCESSTOKEN")));
        String access = AccountManager.get(device).getUserData(systemAccount("alice"), "ACCESSTOKEN");
        assertEquals("alice", authHost.server.userOf(access));
        // The refresh went out as a refresh_token grant.
        assertEquals("refresh_token", authHost.server.requests.get(authHost.server.requests.size() - 1).get("grant_type"));

        tokensOf(alice).refreshToken = firstRefresh; // one already used
        // An expiry at epoch 0 forces fetchSession to refresh again.
        tokensOf(alice).tokenExpiresAt = new java.util.Date(0);
        try {
            // A failure inside offMain reaches the test as an ExecutionException.
            offMain(() -> AccountManager2.getInstance().fetchSession(alice));
            fail("a used refresh token is refused");
        } catch (java.util.concurrent.ExecutionException refused) {
            // invalid_grant (or, had the avatar loader asked first, no refresh token left)
        }
        // After the refusal the refresh token is gone from the account manager, and the
        // token.expired flag is set in GLOBAL_PREFERENCES.
        assertNull(AccountManager.get(device).getUserData(systemAccount("alice"), "REFRESHTOKEN"));
        assertTrue(device.getSharedPreferences("GLOBAL_PREFERENCES", Context.MODE_PRIVATE).getBoolean("token.expired", false));
    }

    @Test
    public void logoutClearsTheAccount() throws Exception {
        Account alice = logInFromTheScreen("alice");
        // The account is ONLINE before logging out, so the logout runs from a live connection.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId).connectionState)
                == XmppConnection.ConnectionState.ONLINE);
        // the account screen of the settings, with its log out entry
        Activity settings = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account settings screen is hosted in a bare LoginActivity to reach its "logout"
        // preference.
        app.settings.AvatarSettingsFragment accountScreen = new app.settings.AvatarSettingsFragment();
        ((androidx.appcompat.app.AppCompatActivity) settings).getSupportFragmentManager().beginTransaction()
                .add(R.id.container, accountScreen).commitNow();

        accountScreen.findPreference("logout").performClick();
        waitFor(() -> settings.isFinishing());

        assertNull(offMain(() -> AppDatabase.Companion.getAccountDao().getActiveAccount()));
        // The current account is no longer alice, her stored password is null, and her access
        // token is removed from the account manager.
        assertFalse(AccountManager2.getInstance().getCurrentAccount().accountId.equals(alice.accountId));
        assertNull(offMain(() -> AppDatabase.Companion.getAccountDao().getAccountById(alice.accountId)).password);
        assertNull(AccountManager.get(device).getUserData(systemAccount("alice"), "ACCESSTOKEN"));
    }
}
