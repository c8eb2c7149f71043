/*
 * Shows the text from message.getCallDescription() in a bubble, with a button that runs the
 * adapter's recall action.
 */
package app.chat.viewholder

import android.view.View
import android.widget.TextView
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R

class RecalledMessageViewHolder(itemView: View) :
    BubbleViewHolder(itemView) {
    val messageText: TextView = itemView.findViewById<TextView>(R.id.messageText)!!
    val recallButton: TextView = itemView.findViewById<TextView>(R.id.messageRecall)!!

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        messageText.text = message.getCallDescription()
        // With no recallClick set, the listener becomes null, so a recycled button does not keep
        // an earlier row's action.
        recallButton.setOnClickListener(adapter.recallClick?.let { FunctionClickListener(it) })
    }
}
