package app.chat.ui

import android.content.DialogInterface

/** Forgets the fingerprint dialog once it is gone, so onDestroy does not dismiss it again. */
class FingerprintDismissListener(val fragment: ChatFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Cleared on any dismissal, whether by trust or by cancel.
        fragment.fingerprintDialogRef = null
    }
}
