/*
 * Binds a photo row: it sets the status icon, spacing and image shape, then loads the image from a
 * value built from message.text into the bubble.
 */
package app.chat.viewholder

import android.view.View
import android.widget.ImageView
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.view.MaskedImageView
import m.a0.l_2

class PhotoMessageViewHolder(itemView: View) : BubbleViewHolder(itemView) {
    val statusImage: ImageView = itemView.findViewById<ImageView>(R.id.messageStatus)!!

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        adapter.setStatusIcon(statusImage, message)
        // The cast requires the layout's bubble to be a MaskedImageView, otherwise bind throws
        // ClassCastException.
        val image = bubble as MaskedImageView
        val item = itemView

        val sameSenderNext = sameSenderNext
        val sameSenderPrev = sameSenderPrev

        adapter.setTopPadding(item, if (sameSenderNext) 2 else 7)
        adapter.setBottomPadding(item, if (sameSenderPrev) 8 else 13)

        // A row grouped with the previous item loses its angle and is 180 wide; otherwise it keeps
        // the angle at width 190.
        if (sameSenderPrev) {
            image.hasAngle = false
            adapter.setImageWidth(image, 180)
        } else {
            image.hasAngle = true
            adapter.setImageWidth(image, 190)
        }

        l_2.c()
            .load(l_2.f(message.text))
            .into(image, null)
    }
}
