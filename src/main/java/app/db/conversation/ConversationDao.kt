/*
 * Room data access for an account's conversations, with list and search queries that join each
 * conversation to its newest message, its contact, that message's sender contact and a count of
 * unread messages. searchConversations chooses among three of those queries from the search term,
 * while getOrCreateConversation looks a conversation up by account and address and inserts it when
 * absent. removeUnbookmarkedConversations deletes MUC conversations (mode 1) whose address is in
 * neither the bookmark list nor the pending list. Many short methods are aliases forwarding to
 * these queries.
 */
package app.db.conversation

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.ABORT
import androidx.room.Query
import androidx.room.Update
import app.otr.Conference
import app.xml.XmlElement
import chat.message.model.ChatConversation
import chat.message.model.Contact
import chat.message.model.Conversation
import com.tordevia.swiss.securium.model.room.Account
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
abstract class ConversationDao {

    /**
     * Same query as getConversationsByAccount: every conversation of the account, hidden ones
     * included.
     */
    @Query("SELECT * FROM conversations WHERE account_id=:xmppAddress")
    abstract fun getConversations(xmppAddress: String): List<Conversation>

    /**
     * ABORT makes the insert fail with a constraint error when the key already exists; nothing
     * runs until the Completable is subscribed.
     */
    @Insert(onConflict = ABORT)
    abstract fun insertConversation(conversation: Conversation): Completable

    /**
     * Blocking form of the same ABORT insert, used by getOrCreateConversation and
     * saveConversation.
     */
    @Insert(onConflict = ABORT)
    protected abstract fun addConversation(conversation: Conversation)

    /**
     * Null when the account has no conversation with that exact address.
     */
    @Query("SELECT * FROM conversations WHERE account_id=:xmppAddress AND contact=:contactJid")
    abstract fun loadConversation(xmppAddress: String, contactJid: String): Conversation?

    @Query("SELECT * FROM conversations WHERE account_id=:accountId")
    abstract fun getConversationsByAccount(accountId: String): List<Conversation>

    /**
     * Deletes by account and address rather than by primary key, and only once subscribed.
     */
    @Query("DELETE FROM conversations WHERE account_id=:xmppAddress AND contact=:contactJid")
    abstract fun removeConversation(xmppAddress: String, contactJid: String): Completable

    @Update
    abstract fun updateConversation(conversation: Conversation)

    /**
     * Deletes the row with the conversation's primary key, once subscribed.
     */
    @Delete
    abstract fun deleteConversation(conversation: Conversation): Completable

    /**
     * This and the next two queries read only the conversations columns, without the joined
     * message and contact columns of the summary queries.
     */
    @Query("SELECT * FROM conversations WHERE id=:conversationId")
    abstract fun observeConversation(conversationId: String): Flowable<Conversation>

    @Query("SELECT * FROM conversations WHERE id=:conversationId")
    abstract fun observeChatConversation(conversationId: String): Flowable<ChatConversation>

    @Query("SELECT * FROM conversations WHERE id=:conversationId")
    abstract fun loadChatConversation(conversationId: String): Single<ChatConversation>

    /**
     * Summary of latest conversations for given account
     */
    @Query(
        "SELECT conversations.*, contacts1.name AS msg_sender, messages.id AS msg_id,messages.conversation_id AS msg_conversation_id,messages.category AS msg_category,messages.counterpart AS msg_counterpart,messages.true_counterpart AS msg_true_counterpart,messages.body AS msg_body,messages.time_sent AS msg_time_sent,messages.encryption AS msg_encryption,messages.status AS msg_status,messages.type AS msg_type,messages.file_name AS msg_file_name,messages.file_path AS msg_file_path,messages.call_duration AS msg_call_duration,messages.extra_data AS msg_extra_data,messages.edited AS msg_edited,messages.deleted AS msg_deleted,messages.time_edited AS msg_time_edited, contacts.account_id AS cnt_account_id,contacts.name AS cnt_name,contacts.jid AS cnt_jid,contacts.options AS cnt_options,contacts.status AS cnt_status,contacts.key AS cnt_key,contacts.avatar AS cnt_avatar,contacts.groups AS cnt_groups,contacts.is_favorite AS cnt_is_favorite,contacts.is_anonymous_call AS cnt_is_anonymous_call,contacts.favorite_change_date AS cnt_favorite_change_date, COUNT(tmp1.id) AS unread, IFNULL(messages.time_sent,conversations.created) AS date_index FROM conversations LEFT JOIN messages AS messages ON messages.conversation_id=conversations.id AND messages.time_sent = (SELECT tmp.time_sent FROM messages AS tmp WHERE tmp.conversation_id=conversations.id ORDER BY tmp.time_sent DESC) LEFT JOIN contacts AS contacts ON contacts.account_id=conversations.account_id AND contacts.jid=conversations.contact LEFT JOIN contacts AS contacts1 ON contacts1.account_id=conversations.account_id AND contacts1.jid=messages.true_counterpart LEFT JOIN messages AS tmp1 ON tmp1.conversation_id=conversations.id AND tmp1.category=0 AND tmp1.status=10 WHERE conversations.account_id=:accountId AND (msg_id IS NOT NULL OR conversations.mode=1) GROUP BY conversations.id ORDER BY date_index DESC"
    )
    /**
     * The newest message is joined by matching its time_sent to a subquery that sorts the
     * conversation's messages by time descending and yields the first, the latest time. contacts
     * supplies the cnt_ columns for the conversation's own address and contacts1 the msg_sender
     * name for that message's true_counterpart. tmp1 adds one row per message with category 0 and
     * status 10, which GROUP BY folds into the unread count. date_index falls back to the creation
     * time when there is no message; only conversations with a message or mode 1 are kept, hidden
     * ones included, newest first.
     */
    abstract fun loadConversationSummary(accountId: String): Flowable<List<ChatConversation>>

    /**
     * Conversations of the account whose contact name or MUC subject matches the search term
     */
    @Query(
        "SELECT conversations.*, contacts1.name AS msg_sender, messages.id AS msg_id,messages.conversation_id AS msg_conversation_id,messages.category AS msg_category,messages.counterpart AS msg_counterpart,messages.true_counterpart AS msg_true_counterpart,messages.body AS msg_body,messages.time_sent AS msg_time_sent,messages.encryption AS msg_encryption,messages.status AS msg_status,messages.type AS msg_type,messages.file_name AS msg_file_name,messages.file_path AS msg_file_path,messages.call_duration AS msg_call_duration,messages.extra_data AS msg_extra_data,messages.edited AS msg_edited,messages.deleted AS msg_deleted,messages.time_edited AS msg_time_edited, contacts.account_id AS cnt_account_id,contacts.name AS cnt_name,contacts.jid AS cnt_jid,contacts.options AS cnt_options,contacts.status AS cnt_status,contacts.key AS cnt_key,contacts.avatar AS cnt_avatar,contacts.groups AS cnt_groups,contacts.is_favorite AS cnt_is_favorite,contacts.is_anonymous_call AS cnt_is_anonymous_call,contacts.favorite_change_date AS cnt_favorite_change_date, COUNT(tmp1.id) AS unread, IFNULL(messages.time_sent,conversations.created) AS date_index FROM conversations LEFT JOIN messages AS messages ON messages.conversation_id=conversations.id AND messages.time_sent = (SELECT tmp.time_sent FROM messages AS tmp WHERE tmp.conversation_id=conversations.id ORDER BY tmp.time_sent DESC) LEFT JOIN contacts AS contacts ON contacts.account_id=conversations.account_id AND contacts.jid=conversations.contact LEFT JOIN contacts AS contacts1 ON contacts1.account_id=conversations.account_id AND contacts1.jid=messages.true_counterpart LEFT JOIN messages AS tmp1 ON tmp1.conversation_id=conversations.id AND tmp1.category=0 AND tmp1.status=10 WHERE conversations.account_id=:accountId AND (cnt_name LIKE :searchTerm OR conversations.muc_subject LIKE :searchTerm) AND (msg_id IS NOT NULL OR conversations.mode=1) AND conversations.is_hidden=0 GROUP BY conversations.id ORDER BY date_index DESC"
    )
    /**
     * Same columns and joins as the summary, filtered to contact names or MUC subjects matching
     * the LIKE pattern and to is_hidden=0. A single chat with no message is still left out even
     * when its name matches.
     */
    protected abstract fun searchConversationsByName(accountId: String, searchTerm: String): Flowable<List<ChatConversation>>

    /**
     * Conversations of the account whose latest matching message body contains the search term
     */
    @Query(
        "SELECT conversations.*, contacts1.name AS msg_sender, messages.id AS msg_id,messages.conversation_id AS msg_conversation_id,messages.category AS msg_category,messages.counterpart AS msg_counterpart,messages.true_counterpart AS msg_true_counterpart,messages.body AS msg_body,messages.time_sent AS msg_time_sent,messages.encryption AS msg_encryption,messages.status AS msg_status,messages.type AS msg_type,messages.file_name AS msg_file_name,messages.file_path AS msg_file_path,messages.call_duration AS msg_call_duration,messages.extra_data AS msg_extra_data,messages.edited AS msg_edited,messages.deleted AS msg_deleted,messages.time_edited AS msg_time_edited, contacts.account_id AS cnt_account_id,contacts.name AS cnt_name,contacts.jid AS cnt_jid,contacts.options AS cnt_options,contacts.status AS cnt_status,contacts.key AS cnt_key,contacts.avatar AS cnt_avatar,contacts.groups AS cnt_groups,contacts.is_favorite AS cnt_is_favorite,contacts.is_anonymous_call AS cnt_is_anonymous_call,contacts.favorite_change_date AS cnt_favorite_change_date, COUNT(tmp1.id) AS unread, IFNULL(messages.time_sent,conversations.created) AS date_index FROM conversations LEFT JOIN messages AS messages ON messages.conversation_id=conversations.id AND messages.time_sent = (SELECT tmp.time_sent FROM messages AS tmp WHERE tmp.conversation_id=conversations.id AND tmp.body LIKE :searchTerm ORDER BY tmp.time_sent DESC)LEFT JOIN contacts AS contacts ON contacts.account_id=conversations.account_id AND contacts.jid=conversations.contact LEFT JOIN contacts AS contacts1 ON contacts1.account_id=conversations.account_id AND contacts1.jid=messages.true_counterpart LEFT JOIN messages AS tmp1 ON tmp1.conversation_id=conversations.id AND tmp1.category=0 AND tmp1.status=10 WHERE conversations.account_id=:accountId AND (msg_id IS NOT NULL OR conversations.mode=1) AND conversations.is_hidden=0 AND msg_id IS NOT NULL GROUP BY conversations.id ORDER BY date_index DESC"
    )
    /**
     * Here the subquery only considers bodies matching the pattern, so the joined message and
     * date_index come from the newest matching message, not the newest overall. The extra msg_id
     * IS NOT NULL drops every conversation without a match, MUCs included despite the mode=1
     * clause.
     */
    protected abstract fun searchConversationsByMessage(accountId: String, searchTerm: String): Flowable<List<ChatConversation>>

    /**
     * A null or blank term returns the plain summary, which unlike both searches also lists hidden
     * conversations. Otherwise the term is trimmed and wrapped, so " hi " becomes "%hi%", and
     * searchMessages picks body search over name and subject search.
     */
    fun searchConversations(
        accountId: String, searchTerm: String?,
        searchMessages: Boolean
    ): Flowable<List<ChatConversation>> {
        return if (searchTerm.isNullOrBlank()) {
            loadConversationSummary(accountId)
        } else {
            val searchSequence = "%${searchTerm.trim()}%"
            if (searchMessages) {
                searchConversationsByMessage(accountId, searchSequence)
            } else {
                searchConversationsByName(accountId, searchSequence)
            }
        }
    }

    fun getOrCreateConversation(
        name: String, account: Account,
        jid: String, isMuc: Boolean
    ): Conversation {
        return getOrCreateConversation(name, account.id, jid, isMuc)
    }

    /**
     * Defers the blocking lookup or insert until subscription; the contact's local part becomes
     * the name and its bare jid the address, always as a single chat (mode 0).
     */
    fun getOrCreateConversation(contact: Contact): Single<Conversation> {
        return Single.fromCallable {
            getOrCreateConversation(contact.jid.localpart, contact.accountId, contact.jid.bare, false)
        }
    }

    /**
     * Returns the existing [Conversation] or creates one.
     */
    @androidx.room.Transaction
    open fun getOrCreateConversation(
        name: String, accountId: String,
        jid: String, isMuc: Boolean
    ): Conversation {
        // The lookup and the insert share one transaction; because addConversation uses ABORT, an
        // insert that meets an existing key throws instead of replacing it.
        var conversation = loadConversation(accountId, jid)

        if (conversation == null) {
            // Create new: 1 for a MUC, 0 for a single chat
            val chatMode = if (isMuc) 1 else 0

            conversation = ChatConversation(name, accountId, jid, chatMode)

            addConversation(conversation)
        }
        // A new conversation is returned as built and handed to the insert, not read back from the
        // table.
        return conversation
    }

    /**
     * Remove the MUC conversations that have no bookmark
     */
    open fun removeUnbookmarkedConversations(
        account: Account, bookmarks: List<XmlElement>,
        pendingBookmarks: List<Conference>
    ) {
        // JIDs of all bookmarks
        val jids = (bookmarks + pendingBookmarks)
            .map { it.getAttribute("jid") }
            // The attribute may be missing
            .filterNotNull()
            // or blank
            .filter { !it.isBlank() }

        // Find out MUC conversations that have no bookmark
        val hasOrphans = hasOrphanedConversations(account.id, jids) > 0

        // Remove them if need be
        if (hasOrphans) {
            // Example: bookmarks with jids a and b plus pending c leave [a, b, c], so a mode 1
            // conversation with d is deleted while single chats stay. The count runs first so the
            // delete is skipped when nothing matches; count and delete are separate statements. An
            // empty list expands to NOT IN (), which matches every row, so all MUC conversations
            // of the account are removed.
            removeOrphanedConversations(account.id, jids)
        }
    }

    /**
     * Same predicate as removeOrphanedConversations, so the count and the delete agree.
     */
    @Query("SELECT COUNT(id) FROM conversations WHERE account_id=:accountId AND contact NOT IN (:jids) AND mode=1")
    protected abstract fun hasOrphanedConversations(accountId: String, jids: List<String>): Int

    @Query("DELETE FROM conversations WHERE account_id=:accountId AND contact NOT IN (:jids) AND mode=1")
    protected abstract fun removeOrphanedConversations(accountId: String, jids: List<String>)

    /** The conversation with its latest message, contact and unread count, kept up to date. */
    @Query(
        "SELECT conversations.*, contacts1.name AS msg_sender, messages.id AS msg_id,messages.conversation_id AS msg_conversation_id,messages.category AS msg_category,messages.counterpart AS msg_counterpart,messages.true_counterpart AS msg_true_counterpart,messages.body AS msg_body,messages.time_sent AS msg_time_sent,messages.encryption AS msg_encryption,messages.status AS msg_status,messages.type AS msg_type,messages.file_name AS msg_file_name,messages.file_path AS msg_file_path,messages.call_duration AS msg_call_duration,messages.extra_data AS msg_extra_data,messages.edited AS msg_edited,messages.deleted AS msg_deleted,messages.time_edited AS msg_time_edited, contacts.account_id AS cnt_account_id,contacts.name AS cnt_name,contacts.jid AS cnt_jid,contacts.options AS cnt_options,contacts.status AS cnt_status,contacts.key AS cnt_key,contacts.avatar AS cnt_avatar,contacts.groups AS cnt_groups,contacts.is_favorite AS cnt_is_favorite,contacts.is_anonymous_call AS cnt_is_anonymous_call,contacts.favorite_change_date AS cnt_favorite_change_date, COUNT(tmp1.id) AS unread, IFNULL(messages.time_sent,conversations.created) AS date_index FROM conversations LEFT JOIN messages AS messages ON messages.conversation_id=conversations.id AND messages.time_sent = (SELECT tmp.time_sent FROM messages AS tmp WHERE tmp.conversation_id=conversations.id ORDER BY tmp.time_sent DESC) LEFT JOIN contacts AS contacts ON contacts.account_id=conversations.account_id AND contacts.jid=conversations.contact LEFT JOIN contacts AS contacts1 ON contacts1.account_id=conversations.account_id AND contacts1.jid=messages.true_counterpart LEFT JOIN messages AS tmp1 ON tmp1.conversation_id=conversations.id AND tmp1.category=0 AND tmp1.status=10 WHERE conversations.id=:conversationId"
    )
    /**
     * Despite the name this takes a conversation id. Without GROUP BY the COUNT turns the result
     * into one aggregate row, and no mode, hidden or message filter applies.
     */
    abstract fun observeConversationsForAccount(conversationId: String): Flowable<ChatConversation>

    /**
     * Plain alias of loadConversation; findConversation and findByAccountAndJid below forward to
     * the same query.
     */
    fun find(accountId: String, contactJid: String): Conversation? = loadConversation(accountId, contactJid)

    fun findConversation(accountId: String, contactJid: String): Conversation? = loadConversation(accountId, contactJid)

    /** The account's conversation with the address, created (named, MUC or single chat) when there is none: as a push finds it. */
    fun findConversation(name: String, account: Account, jid: String, isMuc: Boolean): Conversation =
        getOrCreateConversation(name, account.id, jid, isMuc)

    /** The account's conversation with exactly this address, or null. */
    fun findByAccountAndJid(accountId: String, jid: String): Conversation? = loadConversation(accountId, jid)

    fun findByAccountId(accountId: String): List<Conversation> = getConversationsByAccount(accountId)

    /**
     * Goes through the Account overload, which passes account.id on to the transactional version.
     */
    fun getOrCreate(name: String, account: Account, jid: String, isMuc: Boolean): Conversation =
        getOrCreateConversation(name, account, jid, isMuc)

    /** A new conversation (mode 1 for a MUC, 0 for a single chat), not stored yet: see [saveConversation]. */
    fun createConversation(name: String, account: Account, jid: String, isMuc: Boolean): Conversation =
        ChatConversation(name, account.id, jid, if (isMuc) 1 else 0)

    /** Stores a new conversation. */
    fun saveConversation(conversation: Conversation) {
        // Inserts with ABORT, so saving a conversation whose key already exists throws.
        addConversation(conversation)
    }

    /** Writes the conversation back; a newer last message time becomes its modification time. */
    fun update(conversation: Conversation) {
        // Example: lastMessageTimestamp 1500 with timeModified 1200 sets timeModified to 1500;
        // with 1000 it stays 1200, so this step never moves it backward.
        if (conversation.lastMessageTimestamp > conversation.timeModified) {
            conversation.timeModified = conversation.lastMessageTimestamp
        }
        updateConversation(conversation)
    }

    /** Removes the account's rooms that are neither bookmarked on the server nor pending. */
    fun syncConferences(account: Account, bookmarks: List<XmlElement>, pendingBookmarks: List<Conference>) {
        // Forwards unchanged; the count and delete inside run outside a transaction.
        removeUnbookmarkedConversations(account, bookmarks, pendingBookmarks)
    }
}
