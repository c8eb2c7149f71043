/*
 * Binds a text bubble for a message that may be remotely deleted, may carry a "fileId: " marker
 * and may quote another message. Links are handled by a movement method and touch listener set up
 * once in init. The link handler is refreshed from the adapter on each bind. A deleted message
 * gets placeholder text, a muted colour, a vertical offset and a hidden footer. isRemoved carries
 * the deleted state between binds so the typeface changes only when that state flips.
 */
package app.chat.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.account.SecuriumAccountManager
import d.a.a.a.s0.LocaleHelper
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.view.QuoteView
import m.a0.l_2
import s.a.a.a

open class TextMessageViewHolder(itemView: View) :
    BubbleViewHolder(itemView) {
    val messageText: TextView = itemView.findViewById<TextView>(R.id.messageText)!!
    val fileIdText: TextView = itemView.findViewById<TextView>(R.id.fileIdOut)!!
    val imagePreview: ImageView = itemView.findViewById<ImageView>(R.id.imagePreview)!!
    val flagsIcon: ImageView = itemView.findViewById<ImageView>(R.id.messageFlags)!!
    val statusIcon: ImageView = itemView.findViewById<ImageView>(R.id.messageStatus)!!

    private val linkMovement = a()
    private var isRemoved = false
    private val footerView: View? = itemView.findViewById<View>(R.id.footer)
    private val quoteView: QuoteView = itemView.findViewById<QuoteView>(R.id.quoteView)!!
    private val translationOffset = l_2.a(6, messageText.context)

    /**
     * Runs once per holder, so every later bind reuses the same movement method and touch
     * listener.
     */
    init {
        messageText.apply {
            linksClickable = true
            movementMethod = linkMovement

            setupLinkTouch(this, linkMovement)
        }
    }

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        // This is the deleted state from this holder's previous bind, used below to detect a flip.
        val removedChanged = isRemoved
        val timeTextView = footerView
        // Resets the preview to the default icon on every bind, so a recycled row never shows an
        // old image.
        imagePreview.setImageResource(R.drawable.ic_image_24dp)
        // The deleted branch also clears fileIdText and sets translationY; the other branch resets
        // the offset to 0 and shows the footer again.
        if (message.remoteDeleted) {
            messageText.text = LocaleHelper.resources.getString(R.string.message_deleted)
            imagePreview.visibility = View.GONE
            fileIdText.text = ""
            isRemoved = true
            messageText.setTextColor(ContextCompat.getColor(messageText.context, R.color.message_deleted))
            messageText.translationY = translationOffset.toFloat()
            timeTextView?.visibility = View.GONE
        } else {
            linkMovement.a(adapter.linkHandler)

            // Text up to "fileId: " goes to fileIdText, the rest to messageText. Without the
            // marker messageText gets the whole text and fileIdText is empty.
            val filedId = message.linkifiedText.toString()
            // For example, "photo fileId: 42" gives messageText "42" and fileIdText "photo "; only
            // the first marker splits the text.
            messageText.text = filedId.substringAfter("fileId: ")
            fileIdText.text = filedId.substringBefore("fileId: ", "")
            // The preview appears only when the marker is present and the current account id
            // equals "temp".
            if (filedId.contains("fileId: ")) {
                val app = SecuriumAccountManager.getInstance()
                if (app.currentAccount.id == "temp") {
                    imagePreview.visibility = View.VISIBLE
                } else {
                    imagePreview.visibility = View.GONE
                }
            } else {
                imagePreview.visibility = View.GONE
            }
            isRemoved = false
            messageText.setTextColor(ContextCompat.getColor(messageText.context, R.color.message_success))
            adapter.setMessageIndicator(flagsIcon, message)
            adapter.setStatusIcon(statusIcon, message)
            timeTextView?.visibility = View.VISIBLE
            messageText.translationY = 0f
        }
        // The typeface is set only when isRemoved differs from the previous bind, so a fresh
        // holder keeps its layout typeface until a state change.
        if (isRemoved != removedChanged) {
            if (isRemoved) {
                messageText.typeface = adapter.removedTypeface
            } else {
                messageText.typeface = adapter.typefaceRegular
            }
        }

        adapter.applyTextSize(messageText)

        // Quote
        val quotation = message.quotation
        // The quote shows only for messages that were not deleted and that have a quotation; a
        // null quoteClick clears the click listener.
        if (!message.remoteDeleted && quotation != null) {
            quoteView.visibility = View.VISIBLE
            quoteView.quotation = quotation
            quoteView.hasTopCorner = false
            quoteView.setOnClickListener(adapter.quoteClick?.let { FunctionClickListener(it) })
        } else quoteView.visibility = View.GONE
    }
}
