/*
 * Static helpers for the chat screen. They convert units, guard against null, close or reopen a
 * chat, dismiss a dialog held by weak reference and copy text to the clipboard. They keep no state
 * of their own, so each one acts only on its arguments and the Android objects it reaches through
 * them.
 */
package support.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tordevia.swiss.securium.BaseActivity;
import com.tordevia.swiss.securium.MainActivity;

import java.lang.ref.WeakReference;

import app.chat.ui.ChatFragment;
import chat.message.model.Conversation;

/** Small helpers of the chat screen. */
public final class JavaUtils {

    private JavaUtils() {
    }

    /**
     * Multiplies by the screen density, so 8 dp on a display of density 2.0 gives 16 px.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns its argument so it can wrap an expression inline, and throws NullPointerException
     * with a fixed message on null.
     */
    public static <T> T nonNull(T value) {
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }
        return value;
    }

    /** Removes the chat screen: in one pane the activity finishes, in two panes the fragment goes. */
    public static void closeChat(AppCompatActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment chat = null;
        // If several ChatFragments are attached, the last one in the manager's list is the one
        // removed.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ChatFragment) {
                chat = fragment;
            }
        }
        // A chat that is the only attached fragment means one pane, so the activity finishes. With
        // other fragments present, only the chat is removed, and commitAllowingStateLoss keeps
        // that from throwing after the activity's state is saved.
        if (chat != null && manager.getFragments().size() > 1) {
            manager.beginTransaction().remove(chat).commitAllowingStateLoss();
        } else {
            activity.finish();
        }
    }

    public static void dismissDialog(WeakReference<MaterialDialog> reference) {
        // A null reference and a cleared referent both leave nothing to dismiss, and a dialog that
        // is not showing is left alone.
        MaterialDialog dialog = reference != null ? reference.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Shows the conversation's chat through MainActivity, which picks the one- or two-pane way. */
    public static void openConversation(BaseActivity activity, Conversation conversation) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("com.tordevia.swiss.securium.SHOW_CHAT");
        // An existing MainActivity in the task is reused: the activities above it are cleared and
        // it gets the intent instead of a new instance starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("account_uuid", conversation.accountId);
        intent.putExtra("conversation_uuid", conversation.cid);
        activity.startActivity(intent);
    }

    public static Uri parseUri(String text) {
        return Uri.parse(text);
    }

    /** False when there is no clipboard service. */
    public static boolean copyToClipboard(Activity activity, String label, String text) {
        // A null activity also gives false, before any service lookup.
        if (activity == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        return true;
    }
}
