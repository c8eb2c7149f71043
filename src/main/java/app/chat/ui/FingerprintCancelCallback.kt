/*
 * Holds no state, so the shared INSTANCE is reusable for any dialog; it only dismisses the dialog
 * given.
 */
package app.chat.ui

import com.afollestad.materialdialogs.MaterialDialog

/** Cancel in the fingerprint dialog. */
class FingerprintCancelCallback : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }

    companion object {
        @JvmField
        val INSTANCE = FingerprintCancelCallback()
    }
}
