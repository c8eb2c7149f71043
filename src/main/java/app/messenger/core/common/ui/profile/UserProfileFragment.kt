package app.messenger.core.common.ui.profile

import app.ui.contact.detail.ContactFragment
import chat.message.model.Conversation

/** The contact screen as the chat opens it: ContactFragment for the chat's contact. */
class UserProfileFragment : ContactFragment() {

    companion object {
        @JvmStatic
        fun newInstance(conversation: Conversation): UserProfileFragment {
            val fragment = UserProfileFragment()
            fragment.conversation = conversation
            // ContactFragment also gets the account id and bare jid as arguments, besides the
            // conversation object set above.
            fragment.arguments = arguments(conversation.accountId, conversation.jid.bare)
            return fragment
        }
    }
}
