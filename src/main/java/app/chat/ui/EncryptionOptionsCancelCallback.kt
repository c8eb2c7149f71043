/*
 * Holds no state, so the shared INSTANCE serves every dialog; invoking it only dismisses the
 * dialog passed in.
 */
package app.chat.ui

import com.afollestad.materialdialogs.MaterialDialog

/** Cancel in the encryption options dialog. */
class EncryptionOptionsCancelCallback : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }

    companion object {
        @JvmField
        val INSTANCE = EncryptionOptionsCancelCallback()
    }
}
