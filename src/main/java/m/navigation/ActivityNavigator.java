package m.navigation;

import android.app.Activity;
import android.content.DialogInterface;

import m.a0.l_2;

/**
 * The home screens' navigation helpers: an alert dialog, and the login screen opened with an action.
 */
public final class ActivityNavigator {
    /**
     * Only static helpers live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private ActivityNavigator() {
    }

    /**
     * The arguments are passed on unchanged and in the same order.
     */
    public static void showDialog(Activity activity, String title, String message, String button,
                                  DialogInterface.OnClickListener listener) {
        l_2.b(activity, title, message, button, listener);
    }

    /** Opens the login screen with the action; addAccount keeps the current screens below it. */
    public static void startAction(Activity activity, String action, boolean addAccount) {
        l_2.a(activity, action, addAccount);
    }
}
