package chat.message.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Uses the same table as ChatMessage. uuid is the only key, so rows that share a uuid, such as
 * clones, collide.
 */
@Entity(tableName = "chatmessages")
open class BaseMessage (
    @PrimaryKey
    val uuid: String,

    val conversationId: String,

    val direction: Int,

    val counterpart : String,

    var displayName: String?,

    var text: String?,

    var timestamp: Long,

    var deleteFlags: Int,

    var status: Int,

    var mediaType: Int,

    var mediaUrl: String?,

    var mediaPath: String?,

    var durationSeconds: Long,

    var mediaKey: String?,

    var textEdited: Boolean = false,

    var remoteDeleted: Boolean = false,

    var editTime: Long = 0,

    var replyToId: String? = null
) {

    companion object {
        /** direction of a message that came in from the counterpart */
        const val DIRECTION_RECEIVED = 1

        /** status of a received message that has not been read yet */
        const val STATUS_UNREAD = 10
    }
}
