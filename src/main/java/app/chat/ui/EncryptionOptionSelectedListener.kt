package app.chat.ui

import app.crypto.state.AvatarFetcher
import app.crypto.state.SessionState
import chat.message.model.Conversation
import com.afollestad.materialdialogs.MaterialDialog

/**
 * The option picked in the encryption dialog. The list depends on the state it was built for:
 * during verification "cancel verification, stop"; during the handshake "stop"; otherwise
 * "start, verify, stop".
 */
class EncryptionOptionSelectedListener(val fragment: ChatFragment, val state: SessionState,
                                       val conversation: Conversation) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        dialog.dismiss()
        val presenter = fragment.presenter
        when (state) {
            SessionState.VERIFICATION_IN_PROGRESS -> if (index == 0) {
                try {
                    AvatarFetcher.instance.abortSmp(conversation)
                } catch (e: Exception) {
                    fragment.showError(e.localizedMessage ?: e.toString())
                }
            } else {
                presenter.stopEncryption()
            }
            // The handshake list holds only "stop", so any index stops.
            SessionState.IN_PROGRESS -> presenter.stopEncryption()
            else -> when (index) {
                0 -> presenter.startEncryption()
                1 -> fragment.showFingerprints(conversation)
                else -> presenter.stopEncryption()
            }
        }
    }
}
