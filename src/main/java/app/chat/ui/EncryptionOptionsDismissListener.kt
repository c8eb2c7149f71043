package app.chat.ui

import android.content.DialogInterface

/** Forgets the encryption options dialog once it is gone. */
class EncryptionOptionsDismissListener(val fragment: ChatFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Runs on any dismissal, whether an option was chosen or the dialog was cancelled.
        fragment.verifyDialogRef = null
    }
}
