package app.chat.ui

import android.view.View

/** The close button of the edit/reply bar: back to plain input. */
class HeaderClickListener(val fragment: ChatFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.presenter.resetInputMode()
        fragment.setReplyMode(false, null)
        // When messageInput is null, only the modes are reset.
        fragment.messageInput?.setText("")
    }
}
