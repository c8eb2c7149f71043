package app.db.conversation

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.xmpp.editing.MessageSnapshot
import chat.message.model.ChatMessage
import chat.message.model.Message
import java.util.concurrent.Callable
import io.reactivex.Completable as b
import io.reactivex.Flowable as h
import io.reactivex.Single as u_2

@Dao
abstract class MessageDao {

    companion object {
        val statusIds =
            arrayOf(2, 12, 7, 13)
        val pendingStatusIds =
            arrayOf(
                1,
                9,
                12,
                13,
                14)

        /** The companion itself, as Java callers name it (MessageDao.companion.displayableStatuses()). */
        @JvmField
        val companion = this

        /** Statuses of sent messages that a displayed marker turns into 8 (displayed). */
        fun displayableStatuses(): Array<Int> = statusIds
    }

    /**
     * Rows are ordered by the length of time_sent before its value, so a shorter stored value
     * sorts first; for example "999" comes before "1000" even when plain string order would put it
     * after.
     */
    @Query("SELECT * FROM messages WHERE conversation_id = :id ORDER BY LENGTH(time_sent) ASC, time_sent ASC, id ASC")
    abstract fun getConversationMessages(id: String): List<ChatMessage>

    /**
     * Returns the 20 newest rows at or before the given message, newest first, using the same
     * length-then-value order; with an empty messageId the bounds become length 4 and the empty
     * value.
     */
    @Query("""
    SELECT * FROM messages WHERE conversation_id = :conversationId 
            AND LENGTH(time_sent) <= CASE :messageId WHEN '' THEN 4 ELSE LENGTH((SELECT time_sent FROM messages WHERE id = :messageId)) END 
            AND time_sent <= CASE :messageId WHEN '' THEN '' ELSE (SELECT time_sent FROM messages WHERE id = :messageId) END 
            ORDER BY LENGTH(time_sent) DESC, time_sent DESC, id DESC LIMIT 20""")
    abstract fun getMessages(conversationId: String, messageId: String): DataSource.Factory<Int, ChatMessage>

    @Query("SELECT *, NULL AS sender FROM messages WHERE id = :messageId LIMIT 1")
    abstract fun getMessageById(messageId: String): ChatMessage?

    @Query(
        "SELECT *, NULL AS sender FROM messages WHERE conversation_id = :conversationId AND id = :id LIMIT 1")
    abstract fun findMessage(conversationId: String, id: String): ChatMessage?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveMessage(message: Message) : b

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveMessages(messageList: MutableList<out Message>) : b

    @Delete
    abstract fun deleteMessage(message: Message)

    @Update
    abstract fun updateMessage(dbMessage: Message) : b

    @Delete
    abstract fun deleteMessages(messages: Set<Message>)

    @Query("UPDATE messages SET edited = 1, body = :body, time_edited = :timeEdited WHERE id = :id AND conversation_id = :conversationId")
    abstract fun updateMessageEdits(
        conversationId: String,
        id: String,
        body: String,
        timeEdited: Long
    )

    /**
     * Applies each snapshot as its own update, among the account's messages (MessageDaoImpl runs the
     * account-scoped statement); an empty collection changes nothing.
     */
    open fun updateMessageEdits(accountId: String, data: Collection<MessageSnapshot>) {
        for (edit in data) {
            updateMessageEdits(accountId, edit.id, edit.body, edit.timestamp.time)
        }
    }

    @Query("DELETE FROM messages WHERE conversation_id = :conversationId AND time_sent <= :time")
    abstract fun deleteMessagesUpTo(conversationId: String, time: Long)

    /**
     * Wraps the delete in a Callable so it runs only when the returned b is subscribed, not when
     * this method is called.
     */
    fun deleteUpTo(conversationId: String, time: Long) : b = b.fromCallable(Callable {
        deleteMessagesUpTo(conversationId, time)
    })

    /**
     * Every link column is selected as NULL so the rows fill ChatMessage without a join; the
     * status filter comes from the caller's array.
     */
    @Query("SELECT messages.*, NULL AS sender, NULL AS link_id,NULL AS link_message_id,NULL AS link_conv_id,NULL AS link_link,NULL AS link_title,NULL AS link_type,NULL AS link_image,NULL AS link_url,NULL AS link_site_name,NULL AS link_description,NULL AS link_date_loaded FROM messages WHERE conversation_id=:conversationId AND status IN (:statusIds)")
    abstract fun getMessagesWithStatus(conversationId: String, statusIds: Array<Int>): List<ChatMessage>

    // messages of the conversation whose status is one of pendingStatusIds
    fun getPendingMessages(conversationId: String): List<ChatMessage> =
        getMessagesWithStatus(conversationId, pendingStatusIds)

    /**
     * The direction and unread status values are joined into the SQL text, so they must be
     * compile-time constants.
     */
    @Query("SELECT COUNT(*) FROM messages WHERE conversation_id = :conversationId AND direction = " + Message.DIRECTION_RECEIVED + " AND status = " + Message.STATUS_UNREAD)
    abstract fun countUnread(conversationId: String): h<Int>

    /**
     * Same count as countUnread, restricted to messages with time_sent strictly after timeLimit.
     */
    @Query("SELECT COUNT(*) FROM messages WHERE conversation_id = :conversationId AND direction = " + Message.DIRECTION_RECEIVED + " AND status = " + Message.STATUS_UNREAD + " AND time_sent > :timeLimit")
    abstract fun countMessagesSince(conversationId: String, timeLimit: Long): u_2<Int>

    @Update
    abstract fun updateStatus(conversationId: String, timeLimit: Long, statusIds: Array<Int>)

    /**
     * Stores the new messages at once, for callers that need them saved before going on; stored
     * ones are kept as they are (saveMessage inserts, saveMessages only updates stored rows).
     */
    fun insertMessages(messages: Collection<ChatMessage>) {
        for (message in messages) {
            saveMessage(message).blockingAwait()
        }
    }

    /** Applies the edits of one sync, as updateMessageEdits does. */
    fun updateMessageData(accountId: String, data: Collection<MessageSnapshot>) {
        updateMessageEdits(accountId, data)
    }

    /**
     * Where the message sent at timeSent stands in the newest-first message list: the number of
     * the conversation's messages sent after it.
     */
    fun getPosition(conversationId: String, timeSent: Long): io.reactivex.Single<Int> =
            io.reactivex.Single.fromCallable { getConversationMessages(conversationId).count { it.timestamp > timeSent } }


    /** Marks the conversation's messages up to the time as read again (status reset). */
    abstract fun resetStatus(jid: String, timestamp: Long)

    /** The conversation's messages with their sender, link preview and quoted message, newest first, in pages. */
    abstract fun getPagedMessages(accountId: String, jid: String): DataSource.Factory<Int, ChatMessage>

    /** Every stored message of the account's conversations. */
    abstract fun getMessages(accountId: String): List<ChatMessage>

    /** Unread incoming messages over all the account's conversations, kept up to date. */
    fun unreadCount(accountId: String): h<Int> = countUnread(accountId)

    /** The stored message with the given id among the account's conversations, or null. */
    fun findByStanzaId(accountId: String, id: String): ChatMessage? = findMessage(accountId, id)

    /** Writes the message's row back at once. */
    fun update(message: Message) {
        updateMessage(message).blockingAwait()
    }

    /** Stores the message at once (a row with the same id and conversation is replaced). */
    fun insert(message: ChatMessage) {
        saveMessage(message).blockingAwait()
    }

    /** Sent messages of the conversation up to the time with one of the statuses become displayed (8). */
    fun markDisplayed(conversationId: String, timestamp: Long, statuses: Array<Int>) {
        updateStatus(conversationId, timestamp, statuses)
    }

    /** The conversation's received messages up to the time are read (their displayed marker went out). */
    fun markDisplayed(conversationId: String, timestamp: Long) {
        resetStatus(conversationId, timestamp)
    }

    fun findByConversationId(conversationId: String): List<ChatMessage> = getConversationMessages(conversationId)

    /** The conversation's newest message, or null when it has none. */
    fun findLastByConversationId(conversationId: String): ChatMessage? = getConversationMessages(conversationId).lastOrNull()

    fun getMessagesByAccountId(accountId: String): List<ChatMessage> = getMessages(accountId)

    /** Deletes the account's messages with the given ids, except those with status 1, 3 or 9 (still pending). */
    @Query("DELETE FROM messages WHERE id IN (:ids) AND status NOT IN (1, 3, 9) AND conversation_id IN (SELECT id FROM conversations WHERE account_id = :accountId)")
    abstract fun deleteMessages(accountId: String, ids: List<String>)

    /** Marks the account's messages with the given ids as deleted and clears their bodies. */
    @Query("UPDATE messages SET deleted = 1, body = NULL WHERE id IN (:ids) AND conversation_id IN (SELECT id FROM conversations WHERE account_id = :accountId)")
    abstract fun changeEditedBodyToNull(accountId: String, ids: List<String>)
}
