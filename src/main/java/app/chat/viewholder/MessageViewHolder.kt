package app.chat.viewholder

import android.view.View
import chat.message.model.ChatMessage

/**
 * A text message that still waits for its answer (status 0, 10 or 11): the sender's name and avatar
 * in a group, from GroupMessageViewHolder, around the text, file id, flags and quote that
 * TextMessageViewHolder binds on the same row.
 */
open class MessageViewHolder(itemView: View) : GroupMessageViewHolder(itemView) {
    /**
     * Binds into this same itemView, so no second view is inflated. One binder serves every bind.
     */
    private val textBinder = TextMessageViewHolder(itemView)

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        // The text first, so the incoming bubble shape and padding of the group holder stay.
        textBinder.bind(message, adapter, position)
        super.bind(message, adapter, position)
    }
}
