/*
 * Shows an OTP message as an image loaded via l_2 into the bubble, which must be a MaskedImageView
 * or the cast throws.
 */
package app.chat.viewholder

import android.view.View
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.view.MaskedImageView
import m.a0.l_2

class OtpViewHolder(itemView: View) : GroupMessageViewHolder(itemView) {

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        val imageView = bubble as MaskedImageView
        // A following message from the same sender flattens the corner. Otherwise the extra 20 of
        // top padding is matched by moving selectionView from 3 to 23.
        if (sameSenderNext) {
            imageView.hasAngle = false
            adapter.setHeight(imageView, 180)
            adapter.setTopPadding(imageView, 0)
            adapter.setTopMargin(selectionView, 3)
        } else {
            imageView.hasAngle = true
            adapter.setHeight(imageView, 190)
            adapter.setTopPadding(imageView, 20)
            adapter.setTopMargin(selectionView, 23)
        }
        l_2.c().load(l_2.f(message.text)).into(imageView, null)
    }

}
