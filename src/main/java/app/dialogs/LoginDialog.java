package app.dialogs;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.model.room.Account;

import java.lang.ref.WeakReference;

import kotlin.Unit;

/**
 * Asks for an account's password before switching to it. The dialog stays open after "Sign in":
 * the listener's login runs, and its outcome (progress, error, success) is shown on the dialog by
 * whoever holds the returned reference.
 */
public final class LoginDialog {

    /** Receives the password typed for the account. */
    public interface Listener {
        void login(Account account, String password);
    }

    private LoginDialog() {
    }

    /** An account that keeps neither a password nor a token can only sign in with a typed password. */
    public static boolean isPasswordRequired(Activity activity, Account account) {
        return TextUtils.isEmpty(account.getPassword()) && TextUtils.isEmpty(account.getAuthToken());
    }

    public static WeakReference<MaterialDialog> show(AppCompatActivity activity, Account account, Listener listener) {
        EditText passwordInput = new EditText(activity);
        // With an id, the field saves and restores its typed text when the activity is recreated.
        passwordInput.setId(R.id.password);
        passwordInput.setHint(R.string.login_dialog_password_hint);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        dialog.title(null, account.getDisplayName());
        DialogCustomViewExtKt.customView(dialog, null, passwordInput, false, false, false, true);
        // Without this, tapping Sign in would close the dialog before the login outcome can be
        // shown on it.
        dialog.noAutoDismiss();
        dialog.positiveButton(R.string.login_dialog_sign_in, null, d -> {
            listener.login(account, passwordInput.getText().toString());
            return Unit.INSTANCE;
        });
        dialog.negativeButton(R.string.cancel, null, d -> {
            // Cancel has to dismiss the dialog itself, because auto-dismiss is off.
            d.dismiss();
            return Unit.INSTANCE;
        });
        dialog.show();
        // A weak reference lets the dialog be collected along with its activity, so holders must
        // expect get() to return null.
        return new WeakReference<>(dialog);
    }
}
