/*
 * Drives the paged chat message list by picking a view type per message, inflating a matching
 * holder and handing each holder the message plus this adapter. Holders can then call its styling
 * helpers (margins, padding, status icons, typefaces) and read shared settings. Selection and the
 * contextual action menu come from SelectableAdapter, and this class reconfigures the menu
 * whenever the selection changes. When a row whose text holds a URL is attached to the window, it
 * may start a link-preview fetch. Screen code sets behaviour through the nullable callback
 * properties, and any left null are skipped.
 */
package app.chat.viewholder

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.linkpreview.LinkPreviewManager
import app.messenger.core.common.messages.list.MessageListAdapter
import androidx.appcompat.view.ActionMode
import app.settings2.SettingsHolder
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.view.OverlapLinearLayout
import m.a0.l_2
import s.a.a.a.c
import java.util.Date

class MessageAdapter(private val context: Context) : SelectableAdapter<ChatMessage, BaseMessageViewHolder>(MessageDiffCallback()), MessageListAdapter {

    /**
     * Built once from the context; setMessageIndicator applies it only to the edited icon.
     */
    private val grayTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray_light))
    val typefaceRegular: Typeface? = ResourcesCompat.getFont(context, R.font.museo_sans_300)
    val viewMetrics = ViewMetrics()
    val linkHandler = LinkClickHandler()
    /**
     * Only onViewAttachedToWindow starts fetches with it.
     */
    private val linkTitleFetcher = LinkPreviewManager()
    /**
     * Must be set by the screen for the insert-at-top scroll in init to work; while it is null,
     * inserts never scroll.
     */
    var layoutManager: LinearLayoutManager? = null
    var hasPendingSelection = false


    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                layoutManager?.apply {
                    // Only an insert at position 0 while row 0 is fully visible scrolls back to 0,
                    // so a reader further down is not pulled away. For example, inserting 2 rows
                    // at 0 with row 0 fully visible scrolls to show them, while an insert at 5, or
                    // one made while row 3 is on top, does nothing.
                    if (positionStart == 0 && findFirstCompletelyVisibleItemPosition() == 0) {
                        scrollToPosition(0)
                    }
                }
            }
        })
    }

    var onViewClick: ((View) -> Unit)? = null
    var onTextLinkClick: ((String) -> Unit)? = null
    var onViewTap: ((View) -> Unit)? = null
    var onViewLongClick: ((View) -> Boolean)? = null
    var onMessageLongClick: ((ChatMessage) -> Unit)? = null
    var onUnhandledClick: ((View) -> Unit)? = null
    var onItemShown: ((ChatMessage) -> Unit)? = null

    /**
     * Forwards a plain click to onViewLongClick and drops its Boolean result.
     */
    val clickListener = View.OnClickListener {
        onViewLongClick?.invoke(it)
    }

    val typefaceBold: Typeface? = ResourcesCompat.getFont(context, R.font.museo_sans_700)


    /**
     * Called after every selection change. The title is the count, and edit, reply and resend are
     * offered only for exactly one message: one outgoing message shows reply and resend, and edit
     * too when isAnsweredOutgoing() holds, while two selected hide all three. Every menu lookup is
     * null-safe, so with no action mode this does nothing.
     */
    override fun updateActionMode() {
        val selected = selectedItems.values.toList()
        val count = selected.size
        actionMode?.title = count.toString()
        if (count == 1) {
            val message = selected[0]
            actionMode?.menu?.findItem(R.id.action_edit)?.isVisible = message.isAnsweredOutgoing()
            actionMode?.menu?.findItem(R.id.action_reply)?.isVisible = message.isOutgoing()
            actionMode?.menu?.findItem(R.id.action_resend)?.isVisible = message.isOutgoing()
        } else {
            actionMode?.menu?.findItem(R.id.action_edit)?.isVisible = false
            actionMode?.menu?.findItem(R.id.action_reply)?.isVisible = false
            actionMode?.menu?.findItem(R.id.action_resend)?.isVisible = false
        }
    }

    /**
     * Always reports the click as consumed. In selection mode the base class toggles the row;
     * otherwise the view goes to onUnhandledClick if one is set.
     */
    override fun handleClick(view: View?): Boolean {
        if (!super.handleClick(view)) {
            view?.let { onUnhandledClick?.invoke(it) }
        }
        return true
    }

    /**
     * Sign used by getItemViewType: 1 for unanswered messages, -1 for all others.
     */
    fun getDirection(message: ChatMessage): Int {
        return if (message.isUnanswered()) {
            1
        } else {
            -1
        }
    }

    /**
     * Remotely deleted messages can never join the selection; toggleSelection checks this before
     * any change.
     */
    fun isSelectable(obj: ChatMessage): Boolean {
        return !obj.remoteDeleted
    }

    /**
     * Rows whose tag is not a ChatMessage do nothing. Only the first URLSpan counts. A fetch
     * starts only when l_2.l() is true and the stored preview is missing or for another link, so a
     * row already showing the preview for that URL fetches nothing.
     */
    override fun onViewAttachedToWindow(holder: BaseMessageViewHolder) {
        val message = holder.itemView.tag as? ChatMessage
        if (message != null) {
            onItemShown?.invoke(message)
            var linkifiedText = message.linkifiedText
            if (linkifiedText != null) {
                val length = linkifiedText.length
                val spans = linkifiedText.getSpans(0, length, URLSpan::class.java)
                if (spans != null && spans.isNotEmpty()) {
                    val url = spans[0].url
                    if (message.linkPreview == null ||
                            !TextUtils.equals(message.linkPreview?.link, url)) {
                        if (l_2.l()) {
                            // Passes the later of editTime and date: editTime 0 with a date at
                            // 5000 ms gives Date(5000), while an edit at 9000 gives Date(9000).
                            linkTitleFetcher.fetch(url, message.uuid, message.conversationId, Date(Math.max(message.editTime, message.date.time)))
                        }
                    }
                }
            }
        }
    }

    /**
     * The base call first sets the selection state, the uuid tag and the click listener; null
     * items, which are positions not yet loaded, get no bind.
     */
    override fun onBindViewHolder(holder: BaseMessageViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val message = getItem(position)
        message?.apply {
            holder.bind(this, this@MessageAdapter, position)
        }
    }

    // Outgoing and incoming variants of a type share its ordinal with opposite signs
    override fun getItemViewType(position: Int): Int {
        // Checks run in order and the first match wins, so an incoming message that is not
        // remotely deleted is always CALL whatever its mediaType, and remote deletion always falls
        // through to MESSAGE. With ordinals MESSAGE 1, MESSAGE_LINK 2, CALL 3, FILE 4 and OTP 5,
        // an unanswered message reaching the FILE branch gives 1*4=4 (FileViewHolder) and an
        // answered one gives -4 (StatusTextViewHolder). A null item returns UNKNOWN, 0.
        val message = getItem(position)
        message?.apply {
            val viewType: Int
            val direction: Int
            val preview = linkPreview
            if (isIncoming() && !remoteDeleted) {
                viewType = MessageType.CALL.ordinal
                direction = getDirection(this)
            } else if (isOutgoing() && mediaType == 6 && !remoteDeleted) {
                viewType = MessageType.FILE.ordinal
                direction = getDirection(this)
            } else if (isOutgoing() && mediaType == 7 && !remoteDeleted) {
                viewType = MessageType.OTP.ordinal
                direction = getDirection(this)
            } else if (preview != null && !preview.isEmpty() && !remoteDeleted) {
                viewType = MessageType.MESSAGE_LINK.ordinal
                direction = getDirection(this)
            } else {
                viewType = MessageType.MESSAGE.ordinal
                direction = getDirection(this)
            }
            return direction * viewType
        }
        return MessageType.UNKNOWN.ordinal
    }

    /**
     * Positive and negative values of each ordinal map to different holders and layouts. Zero and
     * any unlisted value, such as the UNKNOWN type of a null item, get ServiceMessageViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMessageViewHolder {
        return when (viewType) {
            MessageType.CALL.ordinal -> CallViewHolder(LayoutInflater.from(context).inflate(R.layout.item_call_message, parent, false))
            -MessageType.CALL.ordinal -> RecalledMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recalled_message, parent, false))
            MessageType.FILE.ordinal -> FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false))
            -MessageType.FILE.ordinal -> StatusTextViewHolder(LayoutInflater.from(context).inflate(R.layout.item_outgoing_status_text_message, parent, false))
            MessageType.MESSAGE.ordinal -> MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false))
            -MessageType.MESSAGE.ordinal -> TextMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_outgoing_status_text_message, parent, false))
            MessageType.MESSAGE_LINK.ordinal -> LinkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_link_message, parent, false))
            -MessageType.MESSAGE_LINK.ordinal -> AttachmentMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_outgoing_attachment_message, parent, false))
            MessageType.OTP.ordinal -> OtpViewHolder(LayoutInflater.from(context).inflate(R.layout.item_otp_message, parent, false))
            -MessageType.OTP.ordinal -> PhotoMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_outgoing_photo, parent, false))
            else -> ServiceMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_service_message, parent, false))
        }
    }

    /**
     * Edited wins over deleted when both hold. INVISIBLE rather than GONE keeps the icon's space,
     * so the row's layout does not shift.
     */
    fun setMessageIndicator(view: ImageView?, message: ChatMessage) {
        if (view == null) {
            return
        }
        if (message.textEdited) {
            view.visibility = View.VISIBLE
            view.setImageResource(R.drawable.ic_edit_white)
            val sdkInt = Build.VERSION.SDK_INT
            view.imageTintList = grayTint
        } else if (message.isDeleted()) {
            view.visibility = View.VISIBLE
            view.setImageResource(R.drawable.ic_message_removed)
        } else {
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * Status codes come in pairs, e.g. 2 and 12 both show the sent icon; any code not listed shows
     * the arrived icon.
     */
    fun setStatusIcon(view: ImageView, message: ChatMessage) {
        val resId: Int
        val statusCode = message.status
        resId = when (statusCode) {
            2, 12 -> R.drawable.ic_message_status_sent
            7, 13 -> R.drawable.ic_message_status_approved
            8, 14 -> R.drawable.ic_message_status_rejected
            else -> R.drawable.ic_message_status_arrived
        }
        view.setImageResource(resId)
    }

    /**
     * Does nothing for a null view or for params without margins. The dp value goes through l_2.a
     * before use, and the params are reassigned so the change is laid out.
     */
    fun setTopMargin(view: View?, dp: Int) {
        if (view == null) {
            return
        }
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.topMargin = l_2.a(dp, context)
            view.layoutParams = params
        }
    }

    fun setTopPadding(view: View, dp: Int) {
        view.setPadding(view.paddingLeft, l_2.a(dp, view.context), view.paddingRight, view.paddingBottom)
    }

    fun setBottomPadding(view: View, dp: Int) {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, l_2.a(dp, context))
    }

    fun setHeight(view: View?, dp: Int) {
        if (view == null) {
            return
        }
        val layoutParams = view.layoutParams
        if (layoutParams != null) {
            layoutParams.height = l_2.a(dp, context)
            view.layoutParams = layoutParams
        }
    }

    /**
     * Read from the global settings on every call, so a changed setting shows on the next bind;
     * TextView takes this value in sp.
     */
    fun applyTextSize(textView: TextView) {
        textView.textSize = SettingsHolder.getGlobalInstance().textSize
    }

    /**
     * Any view that is not an OverlapLinearLayout, including null, is ignored.
     */
    fun setOverlapImage(view: View?, resId: Int) {
        if (view is OverlapLinearLayout) {
            val paddingLeft = view.paddingLeft
            val paddingRight = view.paddingRight
            val paddingTop = view.paddingTop
            val paddingBottom = view.paddingBottom
            view.setImageResource(resId)
            // keep the padding the view had before the image change
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }

    /**
     * Ordinals double as view-type values, so reordering changes the ints getItemViewType returns.
     * UNKNOWN sits at 0, the one value that has no separate negative twin.
     */
    private enum class MessageType {
        UNKNOWN,
        MESSAGE, MESSAGE_LINK, CALL, FILE, OTP
    }

    inner class LinkClickHandler : c {
        /**
         * Returns false for a null url. Otherwise it passes the url to onTextLinkClick and reports
         * true only if that callback is set, so with none set the click is left unhandled.
         */
        override fun a(textView: TextView, url: String?): Boolean {
            if (url == null) {
                return false
            }
            onTextLinkClick?.invoke(url)
            return onTextLinkClick != null
        }
    }

    // What the chat screen asks of its list (MessageListAdapter) and what the holders read.

    val dateFormats = MessageDates()
    var isGroup = false
    var quoteClick: ((View) -> Unit)? = null
    var recallClick: ((View) -> Unit)? = null
    var attachmentListener: ((ChatMessage) -> Unit)? = null
    /**
     * Italic variant of the regular font; Typeface.create accepts a null family and then falls
     * back to the default.
     */
    val removedTypeface: Typeface? = Typeface.create(typefaceRegular, Typeface.ITALIC)
    /**
     * Backing field for the show-details flag; setShowDetails stores it without notifying the
     * list.
     */
    private var details = false

    /**
     * Widened to public so other classes, such as SelectableAdapter, can read items; it returns
     * null for a position not yet loaded.
     */
    public override fun getItem(position: Int): ChatMessage? = super.getItem(position)

    override fun getShowDetails(): Boolean = details

    override fun setShowDetails(showDetails: Boolean) {
        details = showDetails
    }

    /**
     * Returns a copy in selection order, so callers cannot change the adapter's selection through
     * it.
     */
    override fun getSelectedMessages(): Map<String, ChatMessage> = LinkedHashMap(selectedItems)

    /** Replaces the selection; rows on screen show it at once. */
    override fun setSelectedMessages(selected: Map<String, ChatMessage>) {
        // Clearing first drops entries that are absent from selected. The full rebind then
        // recomputes every row's isSelected from the new map, and updateActionMode refreshes the
        // menu.
        selectedItems.clear()
        selectedItems.putAll(selected)
        notifyDataSetChanged()
        updateActionMode()
    }

    override fun getActionMode(): ActionMode? = actionMode

    /**
     * Stores the mode and refreshes its title and items at once.
     */
    override fun setActionMode(mode: ActionMode?) = attachActionMode(mode)

    override fun asRecyclerAdapter(): RecyclerView.Adapter<*> = this

    /** The bubble's drawable, keeping the padding the bubble had. */
    fun setBubbleBackground(view: View, resId: Int) {
        // Saved because setBackgroundResource can replace the padding with the drawable's own.
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        view.setBackgroundResource(resId)
        view.setPadding(left, top, right, bottom)
    }

    /** The bubble's start margin in dp (room for the sender's avatar). */
    fun setBubbleMargin(view: View, dp: Int) {
        // Does nothing when the params carry no margins. marginStart follows layout direction, so
        // the space is on the right in RTL layouts.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.marginStart = l_2.a(dp, context)
        view.layoutParams = params
    }

    fun setImageWidth(view: View, dp: Int) {
        // Does nothing when the view has no layout params yet.
        val params = view.layoutParams ?: return
        params.width = l_2.a(dp, context)
        view.layoutParams = params
    }
}
