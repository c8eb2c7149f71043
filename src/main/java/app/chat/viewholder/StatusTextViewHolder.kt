/*
 * Binds a text message, then puts a status image at the start of the text with padding from l_2.a.
 */
package app.chat.viewholder

import android.view.View
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.application.SecuriumApplication
import m.a0.l_2

class StatusTextViewHolder(itemView: View) :
    TextMessageViewHolder(itemView) {

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        messageText.compoundDrawablePadding =
            l_2.a(SecuriumApplication.instance, 3f).toInt()
        // Zero for the other three sides leaves no drawable there; the start drawable is set again
        // on each bind.
        messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_status24dp, 0, 0, 0)
    }
}
