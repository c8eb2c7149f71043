package chat.message.model

import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.jingle.session.Jid
import java.util.Date
import org.json.JSONObject

open class Conversation(
    @PrimaryKey @ColumnInfo(name = "id") @JvmField val cid: String,
    @ColumnInfo(name = "name") @JvmField var name: String,
    @ColumnInfo(name = "account_id") @JvmField var accountId: String,
    @ColumnInfo(name = "contact_jid") @JvmField val contactJidString: String,
    @ColumnInfo(name = "unread_count") @JvmField var unreadCount: Int,
    @ColumnInfo(name = "time_created") @JvmField val timeCreated: Long,
    @ColumnInfo(name = "type") @JvmField var type: Int,
    @ColumnInfo(name = "attributes") @JvmField var attributes: JSONObject?,
    @ColumnInfo(name = "participants") @JvmField var participants: String?,
    @ColumnInfo(name = "extra_participant") @JvmField var extraParticipant: String?,
    @ColumnInfo(name = "is_muted") @JvmField var isMuted: Boolean,
    @ColumnInfo(name = "alt_name") @JvmField var customName: String?,
    @ColumnInfo(name = "time_modified") @JvmField var timeModified: Long,
    @ColumnInfo(name = "last_message_body") @JvmField var lastMessageText: String?
) {

    /**
     * Parsed once from contactJidString when the object is built; changing the string later does
     * not update it.
     */
    @Ignore
    var jid: Jid = Jid.fromString(contactJidString)

    /**
     * Starts with the same time as timeCreated, given in milliseconds.
     */
    @ColumnInfo(name = "date_created")
    var createdDate: Date = Date(timeCreated)

    fun getAttributes(): JSONObject? {
        return attributes
    }

    fun getTimeCreated(): Long {
        return timeCreated
    }

    /**
     * Splits on comma plus space exactly; for example "a, b" gives [a, b], and with
     * extraParticipant "c" the result is [a, b, c]. A null or empty participants value gives an
     * empty list.
     */
    fun getParticipants(): List<String> {
        val result = if (participants!= null && participants!!.isNotEmpty()) participants!!.split(", ") else listOf()
        return if (extraParticipant != null && extraParticipant!!.isNotEmpty()) ArrayList(result).apply { this.add(extraParticipant!!) }
            	else result
    }

    fun getUnreadCount(): Int {
        return unreadCount
    }

    /** The id under the name the DAOs and most callers give it; cid never changes, nor does this. */
    @Ignore
    @JvmField
    val conversationId: String = cid

    /** The contact's JID as text, like contactJidString. */
    @Ignore
    @JvmField
    val contactJid: String = contactJidString

    /** A room's subject, as its last subject message set it. */
    @Ignore
    @JvmField
    var subject: String? = null

    /** Time of the newest message; the DAO's update stores it as timeModified when newer. */
    @Ignore
    @JvmField
    var lastMessageTimestamp: Long = timeModified
}
