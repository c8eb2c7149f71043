/*
 * Holds the binding that all message rows share. It looks up the common views and paints selection
 * through a state-list background. On bind it sets the selection view, date header, time, tags and
 * long click. It also sets sameSenderNext and sameSenderPrev from the info.b() of adjacent items,
 * and subclasses read those flags after super.bind, so super.bind must run first.
 */
package app.chat.viewholder

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.alerts.SelectionDrawable
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R
import m.a0.l_2
import s.a.a.a

abstract class BaseMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The !! lookups require the layout to contain bubble, dialogDateContainer and messageTime, or
     * construction throws; only the selection view may be absent.
     */
    val bubble: View = itemView.findViewById<View>(R.id.bubble)!!
    val selectionView: View? = itemView.findViewById<View>(R.id.selection)
    val dateHeader: TextView = itemView.findViewById<TextView>(R.id.dialogDateContainer)!!
    val timeText: TextView = itemView.findViewById<TextView>(R.id.messageTime)!!

    val bubbleInset = l_2.a(37, itemView.context)
    val selectionDrawable: SelectionDrawable

    /**
     * Whether the message at the next adapter position was sent by the same user.
     * Initialized when the message is bound.
     */
    var sameSenderNext = false

    /**
     * Whether the message at the previous adapter position was sent by the same user.
     * Initialized when the message is bound.
     */
    var sameSenderPrev = false

    init {
        val selectionColor = ContextCompat.getColor(itemView.context, R.color.message_selection)
        selectionDrawable = SelectionDrawable(selectionColor)

        // The selected state maps to selectionDrawable, while the empty state set matches every
        // state, so it must be added last or it would shadow the selected entry.
        itemView.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), selectionDrawable)
            addState(IntArray(0), ColorDrawable(Color.TRANSPARENT))
        }
    }

    open fun bind(message: ChatMessage, adapter: MessageAdapter, position: Int) {
        // Selection
        selectionView?.apply {
            // A remotely deleted message keeps the selection view's space but hides it and clears
            // its tag, so no message is attached for a click.
            if (message.remoteDeleted) {
                visibility = View.INVISIBLE
                tag = null
            } else {
                visibility = View.VISIBLE
                tag = message
                setOnClickListener(adapter.clickListener)
            }
        }

        // Date header
        val showHeader = if (position < adapter.itemCount - 1) {
            // The header shows for the last position and whenever the item at position + 1 is null
            // or falls on another date per dateFormats.isEqual; with itemCount 5, position 4
            // always gets one.
            val previousMessage = adapter.getItem(position + 1)
            previousMessage == null ||
                    !adapter.dateFormats.isEqual(message.dateTime, previousMessage.dateTime)
        } else true

        if (showHeader) {
            dateHeader.visibility = View.VISIBLE
            dateHeader.text = adapter.dateFormats.formatHeaderDate(message.dateTime)
            // The inset is bubbleInset with a header and 0 without; updateInset and invalidateSelf
            // follow in both branches so the drawable redraws with this row's value.
            selectionDrawable.inset = bubbleInset
            selectionDrawable.updateInset()
            selectionDrawable.invalidateSelf()
        } else {
            dateHeader.visibility = View.GONE
            selectionDrawable.inset = 0
            selectionDrawable.updateInset()
            selectionDrawable.invalidateSelf()
        }

        // Message time text
        timeText.text = adapter.dateFormats.formatMessageDate(message.dateTime)

        itemView.tag = message

        // Long click
        itemView.setOnLongClickListener(adapter.onViewLongClick?.let { FunctionLongClickListener(it) })

        // Analyse previous and next messages to style bubble accordingly.
        sameSenderNext = if (!message.pending && position < adapter.itemCount - 1) {
            // Pending messages and the last position never count as grouped; a null neighbour
            // gives false unless message.info.b() is also null. Likewise sameSenderPrev is false
            // at position 0.
            val next = adapter.getItem(position + 1)
            next?.info?.b() == message.info.b()
        } else false
        sameSenderPrev = if (!message.pending && position != 0) {
            val previous = adapter.getItem(position - 1)
            previous?.info?.b() == message.info.b()
        } else false
    }

    /**
     * Passes touches on the text to the link movement method, falling back to the item view.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupLinkTouch(textView: TextView, linkMovementMethod: a) {
        // Returns true when the link movement method consumes the event, otherwise hands it to
        // itemView so row touches still work over the text; the cast throws unless the text is
        // Spannable.
        textView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean =
                linkMovementMethod.onTouchEvent(textView, textView.text as Spannable, event)
                        || itemView.onTouchEvent(event)
        })
    }
}
