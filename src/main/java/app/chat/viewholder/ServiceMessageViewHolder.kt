/*
 * Binds nothing, and skips super.bind too, so none of the shared date, selection or tag setup
 * runs.
 */
package app.chat.viewholder

import android.view.View
import chat.message.model.ChatMessage

class ServiceMessageViewHolder(itemView: View) :
    BaseMessageViewHolder(itemView) {

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {}
}
