/*
 * Adds sender name, avatar and tail bubble to the base binding for rows in a conversation. The
 * sender name shows only in groups. A row grouped with the next item hides avatar and name and
 * uses the plain tail with no margin; otherwise the avatar loads and the bubble gets margin 10.
 */
package app.chat.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.alerts.AvatarLoader
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R

abstract class GroupMessageViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    val senderText: TextView = itemView.findViewById<TextView>(R.id.messageSender)!!
    val userAvatar: ImageView = itemView.findViewById<ImageView>(R.id.messageUserAvatar)!!

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        val item = itemView
        val senderText = senderText
        val bubble = bubble
        val avatarSpace = userAvatar
        val sameSenderNext = sameSenderNext
        val sameSenderPrev = sameSenderPrev

        senderText.apply {
            // The name shows only when the adapter is a group and message.info.a() is non-empty;
            // an empty or null value hides it.
            if (adapter.isGroup) {
                val displayText = message.info.a()
                if (!TextUtils.isEmpty(displayText)) {
                    visibility = View.VISIBLE
                    text = displayText
                } else visibility = View.GONE
            } else visibility = View.GONE
        }

        // This branch runs after the sender block and overrides it, so a grouped row hides the
        // name even when it was just made visible.
        if (sameSenderNext) {
            avatarSpace.visibility = View.GONE
            senderText.visibility = View.GONE

            adapter.setBubbleBackground(bubble, R.drawable.bubble_tail)
            adapter.setBubbleMargin(bubble, 0)
        } else {
            // Outside groups, both the avatar and the name stay hidden even for the first message
            // of a run.
            if (adapter.isGroup) {
                avatarSpace.visibility = View.VISIBLE
                AvatarLoader.instance.loadMessageAvatar(message, avatarSpace)
            } else {
                avatarSpace.visibility = View.GONE
                senderText.visibility = View.GONE
            }

            adapter.setBubbleBackground(bubble, R.drawable.bubble_tail_margin)
            adapter.setBubbleMargin(bubble, 10)

        }

        adapter.setTopPadding(item, if (sameSenderNext) 2 else 7)
        adapter.setBottomPadding(item, if (sameSenderPrev) 8 else 13)
    }
}
