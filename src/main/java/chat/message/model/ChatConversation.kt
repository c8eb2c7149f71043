/*
 * Extends the stored conversation row with fields Room ignores: a sort position, the last message,
 * the linked contact, a cached name and an observer list, all assigned after loading.
 * getDisplayName picks the label. A group (type 1) uses its non-blank custom name, then the name
 * the typing notifier holds for cid, then a localized group label. Any other chat uses its
 * contact's name, then a name formatted once from the JID and cached.
 */
package chat.message.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import com.tordevia.swiss.securium.R
import d.a.a.a.s0.LocaleHelper
import app.presence.ChatStateStore
import app.util.FormatUtils
import d.r.a.a.d.c
import d.r.a.b.d_2
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import org.json.JSONObject

@Entity(tableName = "chats",
    indices = [
        Index(value = ["type"], name = "conversation_archived")])
class ChatConversation(cid: String,
                       name: String,
                       accountId: String,
                       contactJidString: String,
                       unreadCount: Int,
                       timeCreated: Long,
                       type: Int,
                       attributes: JSONObject?,
                       participants: String?,
                       extraParticipant: String?,
                       isMuted: Boolean,
                       customName: String?,
                       timeModified: Long,
                       lastMessageText: String?
): Conversation(cid, name, accountId, contactJidString, unreadCount, timeCreated, type, attributes, participants, extraParticipant, isMuted, customName, timeModified, lastMessageText), d_2<ChatMessage> {
    /**
     * Not a column, so it reads 0 after a load until something assigns it.
     */
    @Ignore
    @JvmField var sortPosition: Int = 0

    @Ignore
    @JvmField var lastMessage: ChatMessage? = null

    @Ignore
    @JvmField var contact: Contact? = null

    /**
     * Filled by the first getDisplayName call on a chat with no contact; later calls reuse it
     * instead of formatting the JID again.
     */
    @Ignore
    var cachedName: String? = null

    @Ignore
    val observers = ArrayList<c>()

    /**
     * Starts a new conversation with a random UUID id, zero unread, the current time as created
     * time and timeModified 0. It has empty attributes and no participants, mute or custom name.
     */
    constructor(name: String, accountId: String, contactJid: String, type: Int)
        : this(
        UUID.randomUUID().toString(),
        name,
        accountId,
        contactJid,
        0,
        Date().time,
        type,
        JSONObject(),
        null,
        null,
        false,
        null,
        0,
        null
    )

    fun getDisplayName(): String {
        // type 1 is a group chat
        if (type == 1) {
            // A custom name made only of spaces counts as absent, so it falls through to the
            // notifier's name.
            return customName?.takeUnless { it.isBlank() }
                ?: (ChatStateStore.getInstance().typingNotifier.getConversationName(cid)
                    ?: LocaleHelper.resources.getString(R.string.contact_type_group_chat))
        }
        return contact?.getName() ?:
        cachedName ?: run {
            cachedName = FormatUtils.displayNameFromJidString(contactJidString)
            cachedName!!
        }
    }


    fun getContactName(): String {
        // Unlike getDisplayName, a group gives an empty string and a direct chat falls back to the
        // raw JID text rather than the formatted name.
        return if (type == 1)
            ""
        else
            contact?.getName() ?: this.contactJidString
    }

    // The history row (dialogs list stand-in, d.r.a.a.d.a): id, shown name, last message, unread count
    // (the summary queries put their computed unread count into sortPosition).
    override fun a(): String = cid

    override fun c(): String = getDisplayName()

    override fun d(): ChatMessage? = lastMessage

    override fun e(): Int = sortPosition
}
