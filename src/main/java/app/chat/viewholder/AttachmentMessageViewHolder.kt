/*
 * Binds the text part of the message first, then the link preview. The adapter's attachment
 * listener is assigned to the preview after each bind.
 */
package app.chat.viewholder

import android.view.View
import chat.message.model.ChatMessage

class AttachmentMessageViewHolder(itemView: View) :
    TextMessageViewHolder(itemView) {

    val attachmentBinder = LinkPreviewHolder(itemView)

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        attachmentBinder.bind(message)
        attachmentBinder.callback = adapter.attachmentListener
    }
}
