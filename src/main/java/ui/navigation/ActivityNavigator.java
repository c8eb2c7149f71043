package ui.navigation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.tordevia.swiss.securium.MainActivity;

import m.a0.l_2;

/**
 * The login screen's navigation helpers: an alert dialog, and the way on to the home screen once
 * an account is logged in.
 */
public final class ActivityNavigator {
    /**
     * Only static helpers live here, so the class is not meant to be instantiated.
     */
    private ActivityNavigator() {
    }

    public static void showDialog(Activity activity, String title, String message, String button,
                                  DialogInterface.OnClickListener listener) {
        l_2.b(activity, title, message, button, listener);
    }

    /**
     * Opens the home screen in place of the login screens, with the action (if any) and the extras
     * given as key, value pairs, and closes this activity.
     */
    public static void navigate(Activity activity, String action, Object... extras) {
        Intent intent = new Intent(activity, MainActivity.class);
        if (action != null) {
            intent.setAction(action);
        }
        if (extras != null) {
            // Pairs are read from the start, and an odd last element is ignored. A value of any
            // other type, or null, adds nothing. Keys are cast, so a non-String key throws
            // ClassCastException.
            for (int i = 0; i + 1 < extras.length; i += 2) {
                Object value = extras[i + 1];
                if (value instanceof String) {
                    intent.putExtra((String) extras[i], (String) value);
                } else if (value instanceof Long) {
                    intent.putExtra((String) extras[i], (Long) value);
                } else if (value instanceof Integer) {
                    intent.putExtra((String) extras[i], (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra((String) extras[i], (Boolean) value);
                }
            }
        }
        // NEW_TASK with CLEAR_TASK empties the task, so Back from the home screen does not lead to
        // the login screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
