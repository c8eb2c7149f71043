package common.navigation;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevia.swiss.securium.model.room.Account;

import app.db.conversation.AccountRoomDao;

/**
 * The invite login's helpers: whether an account can be added now, storing the account it brings,
 * and the way on to the home screen.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    /** An account is added only while the device is online (its tokens are checked at once). */
    public static boolean canAddAccount() {
        // Uses the app-wide connectivity check, so no activity is needed here.
        return m.a0.l_2.l();
    }

    /** Stores the account (a stored one with the same id is replaced) and returns it. */
    public static Account insertAccount(AccountRoomDao dao, Account account) {
        // The same instance that was passed in is returned, so callers can chain on it.
        dao.upsert(account);
        return account;
    }

    public static void navigate(AppCompatActivity activity, String action, Object[] extras) {
        // Delegates to the class of the same simple name in ui.navigation, hence the full name.
        ui.navigation.ActivityNavigator.navigate(activity, action, extras);
    }
}
