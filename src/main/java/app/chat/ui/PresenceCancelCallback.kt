/*
 * Dismisses the resource chooser dialog; one shared stateless instance, kept in a plain static
 * field for Java callers.
 */
package app.chat.ui

import com.afollestad.materialdialogs.MaterialDialog

/** Cancel in the resource chooser. */
class PresenceCancelCallback : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }

    companion object {
        @JvmField
        val INSTANCE = PresenceCancelCallback()
    }
}
