package app.chat.viewholder

import androidx.recyclerview.widget.DiffUtil
import chat.message.model.ChatMessage

/**
 * Rows are the same message when their uuids match; their contents are the same when every shown
 * part is: the stored fields (ChatMessage.equals), the link preview and the quotation.
 */
class MessageDiffCallback : DiffUtil.ItemCallback<ChatMessage>() {
    override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean =
            oldItem.uuid == newItem.uuid

    override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean =
            oldItem == newItem && oldItem.linkPreview == newItem.linkPreview &&
                    oldItem.quotation == newItem.quotation && oldItem.customName == newItem.customName
}
