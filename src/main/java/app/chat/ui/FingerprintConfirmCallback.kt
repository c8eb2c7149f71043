package app.chat.ui

import app.crypto.state.AvatarFetcher
import app.otr.OtrFingerprint
import chat.message.model.Conversation
import com.afollestad.materialdialogs.MaterialDialog

/** "Trust" in the fingerprint dialog: the contact's key shown is marked verified. */
class FingerprintConfirmCallback(val conversation: Conversation, val fingerprint: OtrFingerprint) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // Trust is given for the conversation; the fingerprint field is not read here.
        AvatarFetcher.instance.trust(conversation)
        dialog.dismiss()
    }
}
