package app.verification

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import app.presence.AccountManager2
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.model.room.Account
import java.lang.ref.WeakReference

/**
 * Asks for the password of a saved account whose stored tokens are gone, before it is logged in
 * again. The dialog stays open while the login runs: the caller closes it (NONE) or makes it
 * dismissible again (error) through setMessageRes/setDismissible.
 */
object AccountVerificationHelper {

    interface Listener {
        fun login(account: Account, password: String)
        fun onVerificationCancelled(account: Account)
    }

    /** A saved account needs its password again when its system account holds no token. */
    fun isVerificationRequired(activity: Activity, account: Account): Boolean {
        return !AccountManager2.getInstance().verifySystemAccount(activity, account)
    }

    fun showVerificationDialog(activity: Activity, account: Account, listener: Listener): WeakReference<MaterialDialog> {
        val input = EditText(activity)
        // Text class plus password variation masks the input; the variation alone is not a
        // complete input type.
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val dialog = MaterialDialog(activity)
        dialog.title(text = account.displayName)
        dialog.message(R.string.login_error_empty_password)
        dialog.customView(view = input)
        // The buttons never close the dialog themselves: OK leaves it open while the login runs,
        // and cancel dismisses it explicitly.
        dialog.noAutoDismiss()
        dialog.positiveButton(android.R.string.ok) {
            val password = input.text.toString()
            // An empty password does nothing, and the dialog stays open for another try.
            if (password.isNotEmpty()) {
                listener.login(account, password)
            }
        }
        dialog.negativeButton(android.R.string.cancel) {
            // Dismissed before the listener runs, so the listener finds the dialog already closed.
            it.dismiss()
            listener.onVerificationCancelled(account)
        }
        dialog.show()
        // The caller's reference keeps neither the dialog nor its activity alive; get() may return
        // null once it is gone.
        return WeakReference(dialog)
    }

    fun setMessageRes(dialog: MaterialDialog, res: Int) {
        dialog.message(res)
    }

    /** While a login runs the dialog can be neither cancelled nor submitted again. */
    fun setDismissible(dialog: MaterialDialog, dismissible: Boolean) {
        // cancelable covers back press and outside touch; the buttons are switched separately.
        dialog.cancelable(dismissible)
        dialog.getActionButton(WhichButton.NEGATIVE).isEnabled = dismissible
        dialog.getActionButton(WhichButton.POSITIVE).isEnabled = dismissible
    }
}
