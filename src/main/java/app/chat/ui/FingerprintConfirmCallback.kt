package app.chat.ui

import app.crypto.state.AvatarFetcher
import app.messenger.core.common.otr.session.OtrFingerprints
import app.otr.OtrFingerprint
import chat.message.model.Conversation
import com.afollestad.materialdialogs.MaterialDialog

/** "Trust" in the fingerprint dialog: the contact is marked verified while its key is still the one shown. */
class FingerprintConfirmCallback(val conversation: Conversation, val fingerprint: OtrFingerprint) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // Trusted only while the contact still has the key shown.
        if (OtrFingerprints.getRemoteFingerprint(conversation) == fingerprint) {
            AvatarFetcher.instance.trust(conversation)
        }
        dialog.dismiss()
    }
}
