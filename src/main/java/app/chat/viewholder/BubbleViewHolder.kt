/*
 * Styles the bubble from the grouping flags that super.bind computes: bubble_full when the
 * previous item has the same sender, bubble_header otherwise.
 */
package app.chat.viewholder

import android.view.View
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R

abstract class BubbleViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {
    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        val sameSenderNext = sameSenderNext
        val sameSenderPrev = sameSenderPrev

        adapter.setBubbleBackground(
            bubble, when {
                sameSenderPrev -> R.drawable.bubble_full
                else -> R.drawable.bubble_header
            }
        )

        // Grouped rows get tighter spacing: top 2 instead of 7 when sameSenderNext, bottom 8
        // instead of 13 when sameSenderPrev.
        adapter.setTopPadding(itemView, if (sameSenderNext) 2 else 7)
        adapter.setBottomPadding(itemView, if (sameSenderPrev) 8 else 13)
    }
}
