/*
 * super.bind runs first, then this row sets the call description in the adapter's text size,
 * updates the flags icon and shows or hides the quote.
 */
package app.chat.viewholder

import android.text.Spannable
import android.view.View
import android.widget.TextView
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.view.QuoteView
import s.a.a.a

/**
 * An incoming call's row (MessageAdapter's CALL type): sender and avatar (in groups) from
 * GroupMessageViewHolder, the call's description, the edited/deleted indicator and any quote.
 */
class CallViewHolder(itemView: View) : GroupMessageViewHolder(itemView) {
    /**
     * The !! makes construction fail on a layout without messageText, while the flags icon and
     * quote view may be absent.
     */
    val messageText: TextView = itemView.findViewById<TextView>(R.id.messageText)!!
    val flagsIcon: android.widget.ImageView? = itemView.findViewById(R.id.messageFlags)
    private val quoteView: QuoteView? = itemView.findViewById<QuoteView>(R.id.quoteView)
    private val linkMovement = a()

    init {
        messageText.linksClickable = true
        messageText.movementMethod = linkMovement
        setupLinkTouch(messageText, linkMovement)
    }

    override fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        super.bind(message, adapter, position)
        linkMovement.a(adapter.linkHandler)
        messageText.text = message.getCallDescription()
        adapter.applyTextSize(messageText)
        adapter.setMessageIndicator(flagsIcon, message)
        val quotation = message.quotation
        quoteView?.apply {
            // Both branches set visibility, so a recycled row never keeps the quote of the message
            // it showed before.
            if (!message.remoteDeleted && quotation != null) {
                visibility = View.VISIBLE
                this.quotation = quotation
                // With no quote handler the listener is null, which clears any listener left from
                // an earlier bind.
                setOnClickListener(adapter.quoteClick?.let { FunctionClickListener(it) })
            } else visibility = View.GONE
        }
    }
}
