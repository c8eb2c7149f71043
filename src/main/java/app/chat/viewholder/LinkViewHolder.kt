package app.chat.viewholder

import android.view.View
import chat.message.model.ChatMessage

/** A message with a link preview that still waits for its answer: sender (in groups), text and preview. */
class LinkViewHolder(itemView: View) : MessageViewHolder(itemView) {
    val attachmentBinder = LinkPreviewHolder(itemView)

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        attachmentBinder.bind(message)
        // Set on every bind, so a recycled holder follows the current adapter's listener.
        attachmentBinder.callback = adapter.attachmentListener
    }
}
