package app.util;

import com.tordevia.swiss.securium.BaseActivity;

import app.presence.AccountManager2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import m.a0.l_2;

/**
 * The settings screens' helpers: the device name for feedback mails, a non-null check, and the
 * logout that leaves for the login screen.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /** This device's maker and model. */
    public static String getDeviceInfo() {
        return l_2.e();
    }

    /** Throws NullPointerException when the value is null. */
    public static void requireNonNull(Object value) {
        if (value == null) {
            // Thrown without a message; the stack trace is the only pointer to the caller.
            throw new NullPointerException();
        }
    }

    /** Logs the current account out (off the main thread), then opens the login screen. */
    public static void logout(BaseActivity activity) {
        // The logout runs on an io thread; both callbacks come back on the main thread, where
        // activities may be started and finished.
        AccountManager2.getInstance().logoutCompletable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    l_2.a(activity, "com.tordevia.swiss.securium.ACTION_LOGIN_DEFAULT", false);
                    // Finished after the login screen is started, so back does not return to this
                    // activity.
                    activity.finish();
                }, error -> l_2.b(activity, null, error.getLocalizedMessage(), null, null));
    }
}
