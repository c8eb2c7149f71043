package app.chat.viewholder

import android.view.View

/** A file message (type 6) that still waits for its answer; its text names the file id. */
class FileViewHolder(itemView: View) : MessageViewHolder(itemView)
