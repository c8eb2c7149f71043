/*
 * Describes one row of the chatmessages table as a Room entity keyed by uuid. The class is open so
 * ChatMessage can extend it with derived state that is not stored. Conversation, direction and
 * counterpart are fixed at construction, while every other column can change later. Each column is
 * exposed both as a @JvmField and through a get/set pair, and the last four have defaults so
 * Kotlin callers may leave them out.
 */
package chat.message.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * ChatMessage declares the same table name, so the two classes describe one table.
 */
@Entity(tableName = "chatmessages")
open class BaseMessage (
    @PrimaryKey
    @JvmField val uuid: String,

    @JvmField val conversationId: String,

    @JvmField val direction: Int,

    @JvmField val counterpart: String,

    @JvmField var displayName: String?,

    @JvmField var text: String?,

    @JvmField var timestamp: Long,

    @JvmField var deleteFlags: Int,

    @JvmField var status: Int,

    @JvmField var mediaType: Int,

    @JvmField var mediaUrl: String?,

    @JvmField var mediaPath: String?,

    @JvmField var durationSeconds: Long,

    @JvmField var mediaKey: String?,

    @JvmField var textEdited: Boolean = false,

    @JvmField var remoteDeleted: Boolean = false,

    @JvmField var editTime: Long = 0,

    @JvmField var replyToId: String? = null
) {

    /**
     * STATUS_UNREAD is the 10 that ChatMessage.upgradeStatus moves to 11, and DIRECTION_RECEIVED
     * is the 1 that ChatMessage.isIncoming tests.
     */
    companion object {
        /** direction of a message that came in from the counterpart */
        const val DIRECTION_RECEIVED = 1

        /** status of a received message that has not been read yet */
        const val STATUS_UNREAD = 10
    }

    // Java callers read and write the stored fields through these.
    fun getUuid(): String = uuid

    fun getConversationId(): String = conversationId

    fun getDirection(): Int = direction

    fun getCounterpart(): String = counterpart

    fun getDisplayName(): String? = displayName

    fun setDisplayName(value: String?) {
        displayName = value
    }

    fun getText(): String? = text

    fun setText(value: String?) {
        text = value
    }

    fun getTimestamp(): Long = timestamp

    fun setTimestamp(value: Long) {
        timestamp = value
    }

    fun getDeleteFlags(): Int = deleteFlags

    fun setDeleteFlags(value: Int) {
        deleteFlags = value
    }

    fun getStatus(): Int = status

    fun setStatus(value: Int) {
        status = value
    }

    fun getMediaType(): Int = mediaType

    fun setMediaType(value: Int) {
        mediaType = value
    }

    fun getMediaUrl(): String? = mediaUrl

    fun setMediaUrl(value: String?) {
        mediaUrl = value
    }

    fun getMediaPath(): String? = mediaPath

    fun setMediaPath(value: String?) {
        mediaPath = value
    }

    fun getDurationSeconds(): Long = durationSeconds

    fun setDurationSeconds(value: Long) {
        durationSeconds = value
    }

    fun getMediaKey(): String? = mediaKey

    fun setMediaKey(value: String?) {
        mediaKey = value
    }

    /**
     * ChatMessage.updateText sets this flag together with text and editTime, while this setter
     * changes only the flag.
     */
    fun getTextEdited(): Boolean = textEdited

    fun setTextEdited(value: Boolean) {
        textEdited = value
    }

    fun getRemoteDeleted(): Boolean = remoteDeleted

    /**
     * Unlike ChatMessage.markRemoteDeleted, this setter keeps text when given true.
     */
    fun setRemoteDeleted(value: Boolean) {
        remoteDeleted = value
    }

    fun getEditTime(): Long = editTime

    fun setEditTime(value: Long) {
        editTime = value
    }

    fun getReplyToId(): String? = replyToId

    fun setReplyToId(value: String?) {
        replyToId = value
    }

}
