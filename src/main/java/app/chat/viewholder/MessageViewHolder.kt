package app.chat.viewholder

import android.view.View

/** A text message of this side that still waits for its answer (status 0, 10 or 11). */
class MessageViewHolder(itemView: View) : TextMessageViewHolder(itemView)
