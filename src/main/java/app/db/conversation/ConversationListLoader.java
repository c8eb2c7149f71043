/*
 * Runs a prepared query against its holder's database and turns every cursor row into a
 * ChatConversation. A last ChatMessage and a Contact are attached only when their joined columns
 * carry data. The holder supplies both the database handle and the converters that turn stored
 * text and ints into JSON objects, JSON arrays, Jid values and statuses. call() looks up every
 * column position once, then walks the rows in cursor order, so the returned list keeps the
 * query's ordering. The cursor is closed before call() returns or throws, and the query's b() is
 * called only when this loader is finalized.
 */
package app.db.conversation;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;

/**
 * Raw Callable: call() is declared to return Object, which is an ArrayList of ChatConversation, so
 * callers must cast the result.
 */
public class ConversationListLoader implements Callable {
    /**
     * The prepared query that call() runs; finalize() also uses it, so it stays referenced for
     * this object's whole life.
     */
    public final m.w.j_2 query;
    /**
     * Shared DAO: call() queries its __db field, and every row reuses its jsonConverter,
     * jsonArrayConverter, jidConverter and statusConverter to decode stored values.
     */
    public final ConversationDaoImpl holder;

    public ConversationListLoader(ConversationDaoImpl holder, m.w.j_2 query) {
        this.holder = holder;
        this.query = query;
    }

    @Override
    public Object call() {
        // false and null are passed through as given; the returned cursor belongs to this method
        // and is released in the finally block below.
        Cursor cursor = m.w.r.b.a(this.holder.__db, this.query, false, null);
        try {
            // Each position is resolved by column name once, before the loop, so the reads below
            // depend only on the query naming these columns, not on where they sit in its select
            // list.
            int idIndex = l.a.a.a.h.j_2.a(cursor, "id");
            int nameIndex = l.a.a.a.h.j_2.a(cursor, "name");
            int accountIdIndex = l.a.a.a.h.j_2.a(cursor, "account_id");
            int contactIndex = l.a.a.a.h.j_2.a(cursor, "contact");
            int statusIndex = l.a.a.a.h.j_2.a(cursor, "status");
            int createdIndex = l.a.a.a.h.j_2.a(cursor, "created");
            int modeIndex = l.a.a.a.h.j_2.a(cursor, "mode");
            int attributesIndex = l.a.a.a.h.j_2.a(cursor, "attributes");
            int mucTitleIndex = l.a.a.a.h.j_2.a(cursor, "muc_title");
            int mucOwnerIndex = l.a.a.a.h.j_2.a(cursor, "muc_owner");
            int isHiddenIndex = l.a.a.a.h.j_2.a(cursor, "is_hidden");
            int mucSubjectIndex = l.a.a.a.h.j_2.a(cursor, "muc_subject");
            int updatedIndex = l.a.a.a.h.j_2.a(cursor, "updated");
            int draftIndex = l.a.a.a.h.j_2.a(cursor, "draft");
            int msgSenderIndex = l.a.a.a.h.j_2.a(cursor, "msg_sender");
            int msgIdIndex = l.a.a.a.h.j_2.a(cursor, "msg_id");
            int msgConversationIdIndex = l.a.a.a.h.j_2.a(cursor, "msg_conversation_id");
            int msgCategoryIndex = l.a.a.a.h.j_2.a(cursor, "msg_category");
            int msgCounterpartIndex = l.a.a.a.h.j_2.a(cursor, "msg_counterpart");
            int msgTrueCounterpartIndex = l.a.a.a.h.j_2.a(cursor, "msg_true_counterpart");
            int msgBodyIndex = l.a.a.a.h.j_2.a(cursor, "msg_body");
            int msgTimeSentIndex = l.a.a.a.h.j_2.a(cursor, "msg_time_sent");
            int msgEncryptionIndex = l.a.a.a.h.j_2.a(cursor, "msg_encryption");
            int msgStatusIndex = l.a.a.a.h.j_2.a(cursor, "msg_status");
            int msgTypeIndex = l.a.a.a.h.j_2.a(cursor, "msg_type");
            int msgFileNameIndex = l.a.a.a.h.j_2.a(cursor, "msg_file_name");
            int msgFilePathIndex = l.a.a.a.h.j_2.a(cursor, "msg_file_path");
            int msgCallDurationIndex = l.a.a.a.h.j_2.a(cursor, "msg_call_duration");
            int msgExtraDataIndex = l.a.a.a.h.j_2.a(cursor, "msg_extra_data");
            int msgEditedIndex = l.a.a.a.h.j_2.a(cursor, "msg_edited");
            int msgDeletedIndex = l.a.a.a.h.j_2.a(cursor, "msg_deleted");
            int msgTimeEditedIndex = l.a.a.a.h.j_2.a(cursor, "msg_time_edited");
            int cntAccountIdIndex = l.a.a.a.h.j_2.a(cursor, "cnt_account_id");
            int cntNameIndex = l.a.a.a.h.j_2.a(cursor, "cnt_name");
            int cntJidIndex = l.a.a.a.h.j_2.a(cursor, "cnt_jid");
            int cntOptionsIndex = l.a.a.a.h.j_2.a(cursor, "cnt_options");
            int cntStatusIndex = l.a.a.a.h.j_2.a(cursor, "cnt_status");
            int cntKeyIndex = l.a.a.a.h.j_2.a(cursor, "cnt_key");
            int cntAvatarIndex = l.a.a.a.h.j_2.a(cursor, "cnt_avatar");
            int cntGroupsIndex = l.a.a.a.h.j_2.a(cursor, "cnt_groups");
            int cntIsFavoriteIndex = l.a.a.a.h.j_2.a(cursor, "cnt_is_favorite");
            int cntIsAnonymousCallIndex = l.a.a.a.h.j_2.a(cursor, "cnt_is_anonymous_call");
            int cntFavoriteChangeDateIndex = l.a.a.a.h.j_2.a(cursor, "cnt_favorite_change_date");
            int unreadIndex = l.a.a.a.h.j_2.a(cursor, "unread");
            int dateIndexIndex = l.a.a.a.h.j_2.a(cursor, "date_index");
            // Sizing the list by getCount avoids regrowth; a result with no rows skips the loop
            // and returns an empty list, never null.
            ArrayList conversations = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                String accountId = cursor.getString(accountIdIndex);
                String contactId = cursor.getString(contactIndex);
                int status = cursor.getInt(statusIndex);
                long created = cursor.getLong(createdIndex);
                int mode = cursor.getInt(modeIndex);
                String attributesJson = cursor.getString(attributesIndex);
                // Attributes are stored as text and decoded by the holder's converter; an
                // exception thrown there leaves call() after the cursor is closed.
                JSONObject attributes = this.holder.jsonConverter.toJsonObject(attributesJson);
                String mucTitle = cursor.getString(mucTitleIndex);
                String mucOwner = cursor.getString(mucOwnerIndex);
                // Stored ints become booleans by a non-zero test: 1 or 5 give true, only 0 gives
                // false.
                boolean isHidden = cursor.getInt(isHiddenIndex) != 0;
                String mucSubject = cursor.getString(mucSubjectIndex);
                long updated = cursor.getLong(updatedIndex);
                String draft = cursor.getString(draftIndex);
                ChatMessage chatMessage = null;
                // The joined last message exists only if at least one of its columns is set
                if (!(cursor.isNull(msgSenderIndex) && cursor.isNull(msgIdIndex) && cursor.isNull(msgConversationIdIndex) && cursor.isNull(msgCategoryIndex) && cursor.isNull(msgCounterpartIndex) && cursor.isNull(msgTrueCounterpartIndex) && cursor.isNull(msgBodyIndex) && cursor.isNull(msgTimeSentIndex) && cursor.isNull(msgEncryptionIndex) && cursor.isNull(msgStatusIndex) && cursor.isNull(msgTypeIndex) && cursor.isNull(msgFileNameIndex) && cursor.isNull(msgFilePathIndex) && cursor.isNull(msgCallDurationIndex) && cursor.isNull(msgExtraDataIndex) && cursor.isNull(msgEditedIndex) && cursor.isNull(msgDeletedIndex) && cursor.isNull(msgTimeEditedIndex))) {
                    // msg_sender is not a constructor argument; it is applied afterwards as
                    // customName, and the final constructor argument is always null here.
                    ChatMessage message = new ChatMessage(cursor.getString(msgIdIndex), cursor.getString(msgConversationIdIndex), cursor.getInt(msgCategoryIndex), cursor.getString(msgCounterpartIndex), cursor.getString(msgTrueCounterpartIndex), cursor.getString(msgBodyIndex), cursor.getLong(msgTimeSentIndex), cursor.getInt(msgEncryptionIndex), cursor.getInt(msgStatusIndex), cursor.getInt(msgTypeIndex), cursor.getString(msgFileNameIndex), cursor.getString(msgFilePathIndex), cursor.getLong(msgCallDurationIndex), cursor.getString(msgExtraDataIndex), cursor.getInt(msgEditedIndex) != 0, cursor.getInt(msgDeletedIndex) != 0, cursor.getLong(msgTimeEditedIndex), null);
                    message.customName = cursor.getString(msgSenderIndex);
                    chatMessage = message;
                }
                // The conversation is built from 14 scalar columns first; sortPosition,
                // lastMessage and contact are assigned after construction.
                ChatConversation chatConversation = new ChatConversation(id, name, accountId, contactId, status, created, mode, attributes, mucTitle, mucOwner, isHidden, mucSubject, updated, draft);
                // sortPosition takes the raw value of the unread column as it comes from the
                // query.
                chatConversation.sortPosition = cursor.getInt(unreadIndex);
                cursor.getLong(dateIndexIndex);
                chatConversation.lastMessage = chatMessage;
                Contact contact = null;
                // The joined contact exists only if at least one of its columns is set
                if (!(cursor.isNull(cntAccountIdIndex) && cursor.isNull(cntNameIndex) && cursor.isNull(cntJidIndex) && cursor.isNull(cntOptionsIndex) && cursor.isNull(cntStatusIndex) && cursor.isNull(cntKeyIndex) && cursor.isNull(cntAvatarIndex) && cursor.isNull(cntGroupsIndex) && cursor.isNull(cntIsFavoriteIndex) && cursor.isNull(cntIsAnonymousCallIndex) && cursor.isNull(cntFavoriteChangeDateIndex))) {
                    // Four values pass through holder converters: the jid string to a Jid, the
                    // status int to a status, the key text to a JSONObject and the groups text to
                    // a JSONArray.
                    contact = new Contact(cursor.getString(cntAccountIdIndex), cursor.getString(cntNameIndex), this.holder.jidConverter.toJid(cursor.getString(cntJidIndex)), cursor.getInt(cntOptionsIndex), this.holder.statusConverter.toStatus(cursor.getInt(cntStatusIndex)), this.holder.jsonConverter.toJsonObject(cursor.getString(cntKeyIndex)), cursor.getString(cntAvatarIndex), this.holder.jsonArrayConverter.toJsonArray(cursor.getString(cntGroupsIndex)), cursor.getInt(cntIsFavoriteIndex) != 0, cursor.getInt(cntIsAnonymousCallIndex) != 0, cursor.getLong(cntFavoriteChangeDateIndex));
                }
                chatConversation.contact = contact;
                conversations.add(chatConversation);
            }
            return conversations;
        } finally {
            // Runs whether the loop finishes or a converter or constructor throws, so call() never
            // leaves the cursor open.
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        this.query.b();
    }
}
