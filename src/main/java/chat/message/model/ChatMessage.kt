/*
 * Extends the stored message with values worked out from it and with the rules for call records
 * and status changes. Every constructor ends in the full one, which derives counterpartShort, date
 * and the info helper once, so later column changes do not reach the first two. Fields marked
 * @Ignore start empty and are filled by callers, for example linkifiedText by linkifyText. For a
 * call, markStartTime comes before refreshDuration, and getCallDescription caches its first
 * result, so a later duration change does not show in it.
 */
package chat.message.model

import android.text.SpannableString
import android.text.util.Linkify
import androidx.room.Entity
import androidx.room.Ignore
import com.tordevia.swiss.securium.R
import d.a.a.a.s0.LocaleHelper
import d.r.a.a.d.c
import d.r.a.a.d.d_2
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import kotlin.jvm.Transient

@Entity(tableName = "chatmessages")
class ChatMessage : BaseMessage, d_2 {
    companion object {
        @JvmField val URL_PATTERN =
                Pattern.compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE)
    }

    /**
     * Taken from timestamp once in the full constructor, so setTimestamp does not move it.
     */
    val date: Date
    /** The time the message was sent, as the message list shows it. */
    val dateTime: Date
        get() = date
    @Ignore
    val counterpartShort: String
    @Transient
    @JvmField val info: ChatMessageInfo
    var pending: Boolean = false
    @Ignore
    var startTime: Long = 0
    @Ignore
    @JvmField var customName: String? = null
    /**
     * Set only inside getCallDescription and not readable before that.
     */
    private lateinit var callDescriptionInternal: String

    @Ignore
    var serverId: String? = null

    @Ignore
    var linkifiedText: SpannableString? = null

    @Ignore
    @JvmField var linkPreview: LinkPreview? = null

    @Ignore
    @JvmField var quotation: Quotation?

    constructor(conversation: Conversation, content: String, deleteFlags: Int) : this(
            UUID.randomUUID().toString(), conversation, status = 1, text = content, deleteFlags = deleteFlags)

    /**
     * Builds a record with a fresh random uuid, direction 1, the current time and no text, using
     * the contact JID as both counterpart and display name.
     */
    constructor(conversation:Conversation, status: Int, mediaType: Int) : this(
            UUID.randomUUID().toString(),
            conversationId = conversation.conversationId,
            direction = 1,
            counterpart = conversation.contactJid,
            displayName = conversation.contactJid,
            text = null,
            timestamp = Date().time,
            deleteFlags = 0, status = status, mediaType = mediaType, mediaUrl = null, mediaPath = null,
            durationSeconds = 0L, mediaKey = null, textEdited = false, remoteDeleted = false, editTime = 0L,
            replyToId = null)

    /**
     * Direction 0 makes the message outgoing, and the (conversation, content, deleteFlags)
     * constructor arrives here with a random uuid and status 1.
     */
    constructor(id: String, conversation:Conversation, text: String, deleteFlags: Int, status: Int) : this(
            id,
            conversationId = conversation.conversationId,
            direction = 0,
            counterpart = conversation.contactJid,
            displayName = conversation.contactJid,
            text = text,
            timestamp = Date().time,
            deleteFlags = deleteFlags, status = status, mediaType = 0, mediaUrl = null, mediaPath = null,
            durationSeconds = 0L, mediaKey = null, textEdited = false, remoteDeleted = false, editTime = 0L,
            replyToId = null)

    constructor(id: String,
                conversationId: String,
                direction: Int,
                counterpart:String,
                displayName: String?,
                text: String?,
                timestamp: Long,
                deleteFlags: Int,
                status: Int,
                mediaType: Int,
                mediaUrl: String?,
                mediaPath: String?,
                durationSeconds: Long,
                mediaKey: String?,
                textEdited: Boolean,
                remoteDeleted: Boolean,
                editTime: Long,
                replyToId: String?) : super(id, conversationId, direction, counterpart,
            displayName, text, timestamp, deleteFlags, status, mediaType, mediaUrl,
            mediaPath, durationSeconds, mediaKey, textEdited = textEdited, remoteDeleted = remoteDeleted, editTime = editTime, replyToId = replyToId) {

        // substringBefore keeps the whole string when there is no '@', so "alice@host" gives
        // "alice" and "bob" stays "bob".
        counterpartShort = if (displayName != null) displayName.substringBefore("@") else counterpart.substringBefore(
                "@")

        this.date = Date(timestamp)
        // info holds this message, so its answers follow later changes to customName, displayName
        // or status.
        this.info = ChatMessageInfo(this)
        this.quotation = null
    }

    /**
     * Status 5 and an unset startTime both give 0, otherwise whole elapsed seconds, so a start
     * 90,500 ms ago gives 90. The cached call description is not rebuilt.
     */
    fun refreshDuration(): Long {
        if (status == 5) {
            durationSeconds = 0L
        } else if (startTime == 0L) {
            durationSeconds = 0L
        } else {
            durationSeconds = (System.currentTimeMillis() - startTime) / 1000
        }
        return durationSeconds
    }

    fun getCallDescription(): String {
        if (!this::callDescriptionInternal.isInitialized) {
            val sb = StringBuilder()
            sb.append(this.getStatusText())
            sb.append(" ")
            var durationString: String? = ""
            // For 3725 seconds this gives 1:02:05, and for 125 seconds, with no hours, 02:05. A
            // duration of 0 leaves the string empty, so the result is the status text plus a
            // space.
            if (durationSeconds > 0) {
                val hours = durationSeconds.toInt() / 3600
                val minutes = (durationSeconds / 60).toInt() % 60
                val seconds = durationSeconds.toInt() % 60
                if (hours > 0) {
                    durationString =
                            String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
                } else {
                    durationString = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
                }
            }
            sb.append(durationString!!)
            callDescriptionInternal = sb.toString()
        }

        return callDescriptionInternal
    }

    fun getStatusText(): String {
        // mediaType 0 reads as incoming and 1 as outgoing: a call record keeps there the direction
        // that CallManager.startCall is given. Calls start as audio calls.
        when (mediaType) {
            0 -> return LocaleHelper.getResources().getString(R.string.incoming_audio_call)
            1 -> return LocaleHelper.getResources().getString(R.string.outgoing_audio_call)
            else -> return "<invalid call status>"
        }
    }

    /**
     * Copies every stored column and customName. The constructor rebuilds date, counterpartShort
     * and info, while pending, startTime, serverId, linkifiedText, linkPreview and quotation start
     * at their defaults.
     */
    fun cloneMessage(): ChatMessage {
        val message = ChatMessage(uuid, conversationId, direction, counterpart, displayName, text, timestamp, deleteFlags,
                status, mediaType, mediaUrl, mediaPath, durationSeconds, mediaKey, textEdited, remoteDeleted,
                editTime, replyToId)
        message.customName = this.customName
        return message
    }

    fun isIncoming(): Boolean {
        return this.direction == 1
    }

    /**
     * Unanswered messages, mediaType 6 and messages with non-zero deleteFlags cannot be deleted.
     */
    fun isDeletable(): Boolean {
        return !isUnanswered() && this.mediaType != 6 && !isDeleted()
    }

    fun isOutgoing(): Boolean {
        return this.direction == 0
    }

    fun isAnsweredOutgoing(): Boolean {
        return (this.isOutgoing()
                && !this.isUnanswered()
                && this.mediaType != 6
                && this.mediaType != 7
                && !this.remoteDeleted
                && !isDeleted())
    }

    fun isDeleted (): Boolean {
        return deleteFlags != 0
    }

    /**
     * A received message counts as unanswered only with mediaType 0, and any other direction only
     * with status 0, 10 or 11, so an outgoing message with status 9 gives false.
     */
    fun isUnanswered(): Boolean {
        if (isIncoming()) {
            if (mediaType != 0) {
                return false
            }
        } else if (status != 0 && status != 10 && status != 11) {
            return false
        }
        return true
    }

    fun markStartTime() {
        this.startTime = System.currentTimeMillis()
    }

    /**
     * Statuses other than 1, 2, 7, 8 and 10 are left unchanged; a received unread message (10)
     * becomes read with its displayed marker still to go (11).
     */
    fun upgradeStatus() {
        when (this.status) {
            1 -> this.status = 9
            2 -> this.status = 12
            7 -> this.status = 13
            8 -> this.status = 14
            10 -> this.status = 11
        }
    }

    fun linkifyText() {
        val text = this.text
        if (text != null) {
            val spannableString = SpannableString(text)
            Linkify.addLinks(spannableString, URL_PATTERN, null, null, UrlTransformFilter.instance)
            this.linkifiedText = spannableString
        }
    }

    /**
     * The message is marked edited even when the text is the same, and a null date stores editTime
     * 0.
     */
    fun updateText(text: String?, date: Date?) {
        this.textEdited = true
        this.text = text
        this.editTime = date?.time ?: 0L
    }

    /**
     * Passing false clears the flag but does not bring back text removed earlier.
     */
    fun markRemoteDeleted(remoteDeleted: Boolean) {
        this.remoteDeleted = remoteDeleted
        if (remoteDeleted) {
            text = null
        }
    }

    // Text shown for the message: call status, deletion notice or the message body.
    override fun e(): String {
        // The order matters: a received message shows its call status even when remotely deleted,
        // then comes the deletion notice, then the file notice for outgoing mediaType 7, and
        // otherwise the text or "<nothing>".
        if ( isIncoming()) {
            return getStatusText()
        } else if (remoteDeleted) {
            return LocaleHelper.getResources().getString(R.string.message_deleted)
        } else if (isOutgoing() && mediaType == 7) {
            return LocaleHelper.getResources().getString(R.string.sent_a_file)
        }

        return text ?: "<nothing>"
    }

    /**
     * BaseMessage does not override equals, so super.equals compares references and the pending
     * check runs only after that passes.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
                && this.pending == (other as? ChatMessage)?.pending
    }

    class ChatMessageInfo(private val message: ChatMessage): c {
        // Custom name if set, otherwise the short counterpart name.
        override fun b(): String {
            // customName is a mutable field, so the null check gives no smart cast and !! is
            // needed.
            return if (message.customName != null) message.customName!! else message.counterpartShort
        }

        // Display name of the counterpart for unanswered messages, empty otherwise.
        override fun a(): String {
            // Falls back to the full counterpart, while b() uses the shortened form.
            return if (message.isUnanswered()) {
                message.displayName ?: message.counterpart
            } else {
                ""
            }
        }

    }
}
