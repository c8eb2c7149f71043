package app.chat.ui

import android.content.DialogInterface

/** Forgets the resource chooser once it is gone. */
class PresenceDismissListener(val fragment: ChatFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Cleared on every dismissal, a cancel included, so the fragment holds no gone dialog.
        fragment.presenceDialog = null
    }
}
