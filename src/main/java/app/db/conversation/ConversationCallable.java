/*
 * Runs one conversation query against the database held by a ConversationDaoImpl and turns each
 * result row into a ChatConversation, with a last ChatMessage and a Contact built from the same
 * row's msg_ and cnt_ prefixed columns. call() does all the work in one pass: it finds every
 * column index once, walks the cursor row by row, and closes the cursor in a finally block whether
 * or not mapping fails. The DAO's JSON object, JSON array, JID and status converters are shared
 * state that call() reads while mapping. finalize() touches the query only when the garbage
 * collector reclaims this object.
 */
package app.db.conversation;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import app.jingle.session.Jid;

/**
 * Implements the raw Callable, so call() is declared to return Object even though the value it
 * builds is a List<ChatConversation>; callers must cast it.
 */
public class ConversationCallable implements Callable {
    /**
     * The query that call() runs, kept as a field so finalize() can still reach it after call()
     * has returned.
     */
    public final m.w.j_2 query;
    /**
     * Supplies both the database handle (__db) and the converters that turn stored text and
     * integers into JSONObject, JSONArray, Jid and Contact.Status values.
     */
    public final ConversationDaoImpl converters;

    /**
     * Stores both references as given; each instance is bound to exactly one query.
     */
    public ConversationCallable(ConversationDaoImpl t, m.w.j_2 query){
        this.converters = t;
        this.query = query;
    }

    /**
     * The garbage collector invokes finalize() at an unspecified time, if ever, so the call on the
     * query is not tied to when call() finishes.
     */
    @Override
    public void finalize() {
        query.b();
    }

    @Override
    public Object call() {

        // The cursor is opened before the try, so the finally block only ever closes a cursor that
        // exists; if opening throws, there is nothing to close.
        final Cursor cursor = m.w.r.b.a(converters.__db, query, false, null);
        try {
            // Every column index is found once, before the loop, and reused for each row; these
            // names must match the query's column names, including the msg_ and cnt_ prefixes that
            // keep the message's and contact's columns apart from the conversation's own id, name,
            // status and account_id.
            final int idIndex = l.a.a.a.h.j_2.a(cursor, "id");
            final int nameIndex = l.a.a.a.h.j_2.a(cursor, "name");
            final int accountIdIndex = l.a.a.a.h.j_2.a(cursor, "account_id");
            final int contactIndex = l.a.a.a.h.j_2.a(cursor, "contact");
            final int statusIndex = l.a.a.a.h.j_2.a(cursor, "status");

            final int createdIndex = l.a.a.a.h.j_2.a(cursor, "created");
            final int modeIndex = l.a.a.a.h.j_2.a(cursor, "mode");
            final int attributesIndex = l.a.a.a.h.j_2.a(cursor, "attributes");
            final int mucTitleIndex = l.a.a.a.h.j_2.a(cursor, "muc_title");
            final int mucOwnerIndex = l.a.a.a.h.j_2.a(cursor, "muc_owner");
            final int isHiddenIndex = l.a.a.a.h.j_2.a(cursor, "is_hidden");
            final int mucSubjectIndex = l.a.a.a.h.j_2.a(cursor, "muc_subject");

            final int updatedIndex = l.a.a.a.h.j_2.a(cursor, "updated");

            final int draftIndex = l.a.a.a.h.j_2.a(cursor, "draft");

            // The msg_ columns carry the conversation's last message in the same row; msg_sender
            // is not a ChatMessage constructor argument but becomes its customName.
            final int msgSenderIndex = l.a.a.a.h.j_2.a(cursor, "msg_sender");
            final int msgIdIndex = l.a.a.a.h.j_2.a(cursor, "msg_id");
            final int msgConversationIdIndex = l.a.a.a.h.j_2.a(cursor, "msg_conversation_id");
            final int msgCategoryIndex = l.a.a.a.h.j_2.a(cursor, "msg_category");
            final int msgCounterpartIndex = l.a.a.a.h.j_2.a(cursor, "msg_counterpart");
            final int msgTrueCounterpartIndex = l.a.a.a.h.j_2.a(cursor, "msg_true_counterpart");
            final int msgBodyIndex = l.a.a.a.h.j_2.a(cursor, "msg_body");
            final int msgTimeSentIndex = l.a.a.a.h.j_2.a(cursor, "msg_time_sent");
            final int msgEncryptionIndex = l.a.a.a.h.j_2.a(cursor, "msg_encryption");
            final int msgStatusIndex = l.a.a.a.h.j_2.a(cursor, "msg_status");
            final int msgTypeIndex = l.a.a.a.h.j_2.a(cursor, "msg_type");
            final int msgFileNameIndex = l.a.a.a.h.j_2.a(cursor, "msg_file_name");
            final int msgFilePathIndex = l.a.a.a.h.j_2.a(cursor, "msg_file_path");
            final int msgCallDurationIndex = l.a.a.a.h.j_2.a(cursor, "msg_call_duration");
            final int msgExtraDataIndex = l.a.a.a.h.j_2.a(cursor, "msg_extra_data");
            final int msgEditedIndex = l.a.a.a.h.j_2.a(cursor, "msg_edited");
            final int msgDeletedIndex = l.a.a.a.h.j_2.a(cursor, "msg_deleted");
            final int msgTimeEditedIndex = l.a.a.a.h.j_2.a(cursor, "msg_time_edited");

            // The cnt_ columns carry a contact in the same row; jid, status, key and groups pass
            // through converters before reaching the Contact constructor.
            final int cntAccountIdIndex = l.a.a.a.h.j_2.a(cursor, "cnt_account_id");
            final int cntNameIndex = l.a.a.a.h.j_2.a(cursor, "cnt_name");
            final int cntJidIndex = l.a.a.a.h.j_2.a(cursor, "cnt_jid");
            final int cntOptionsIndex = l.a.a.a.h.j_2.a(cursor, "cnt_options");
            final int cntStatusIndex = l.a.a.a.h.j_2.a(cursor, "cnt_status");
            final int cntKeyIndex = l.a.a.a.h.j_2.a(cursor, "cnt_key");
            final int cntAvatarIndex = l.a.a.a.h.j_2.a(cursor, "cnt_avatar");
            final int cntGroupsIndex = l.a.a.a.h.j_2.a(cursor, "cnt_groups");
            final int cntIsFavoriteIndex = l.a.a.a.h.j_2.a(cursor, "cnt_is_favorite");
            final int cntIsAnonymousCallIndex = l.a.a.a.h.j_2.a(cursor, "cnt_is_anonymous_call");
            final int cntFavoriteChangeDateIndex = l.a.a.a.h.j_2.a(cursor, "cnt_favorite_change_date");

            // unread and date_index are not ChatConversation constructor arguments; unread ends up
            // in sortPosition.
            final int unreadIndex = l.a.a.a.h.j_2.a(cursor, "unread");
            final int dateIndexIndex = l.a.a.a.h.j_2.a(cursor, "date_index");

            // Presized to the row count so the list does not grow while rows are added; an empty
            // result gives an empty list, not null.
            final List<ChatConversation> _result = new ArrayList<ChatConversation>(cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop stops once no rows remain.
            while(cursor.moveToNext()) {
                final String _tmpId;
                _tmpId = cursor.getString(idIndex);
                final String _tmpName;
                _tmpName = cursor.getString(nameIndex);
                final String _tmpAccountId;
                _tmpAccountId = cursor.getString(accountIdIndex);
                final String _tmpContact;
                _tmpContact = cursor.getString(contactIndex);

                final int _tmpStatus;
                _tmpStatus = cursor.getInt(statusIndex);

                final long _tmpCreated;
                _tmpCreated = cursor.getLong(createdIndex);
                final int _tmpMode;
                _tmpMode = cursor.getInt(modeIndex);
                final String _tmpAttributesText;
                _tmpAttributesText = cursor.getString(attributesIndex);
                // The attributes text becomes a JSONObject through the DAO's shared jsonConverter;
                // what comes back for NULL or malformed text is decided there.
                final JSONObject _tmpAttributes = converters.jsonConverter.toJsonObject(_tmpAttributesText);

                final String _tmpMucTitle;
                _tmpMucTitle = cursor.getString(mucTitleIndex);
                final String _tmpMucOwner;
                _tmpMucOwner = cursor.getString(mucOwnerIndex);
                final boolean _tmpIsHidden;
                final int _tmp;
                // is_hidden is stored as an integer: any nonzero value, for example 1 or 2, maps
                // to true, and NULL reads as 0 and so as false.
                _tmp = cursor.getInt(isHiddenIndex);
                _tmpIsHidden = _tmp != 0;
                final String _tmpMucSubject;
                _tmpMucSubject = cursor.getString(mucSubjectIndex);

                final long _tmpUpdated;
                _tmpUpdated = cursor.getLong(updatedIndex);
                final String _tmpDraft;
                _tmpDraft = cursor.getString(draftIndex);

                ChatMessage _tmpLastMessage;
                // The last message counts as absent only when all eighteen msg_ columns are NULL;
                // if even one is non-NULL a ChatMessage is built, with its other NULL numeric
                // fields read as 0 and NULL text read as null.
                if (!(cursor.isNull(msgSenderIndex)
                        && cursor.isNull(msgIdIndex)
                        && cursor.isNull(msgConversationIdIndex)
                        && cursor.isNull(msgCategoryIndex)
                        && cursor.isNull(msgCounterpartIndex)
                        && cursor.isNull(msgTrueCounterpartIndex)
                        && cursor.isNull(msgBodyIndex)
                        && cursor.isNull(msgTimeSentIndex)
                        && cursor.isNull(msgEncryptionIndex)
                        && cursor.isNull(msgStatusIndex)
                        && cursor.isNull(msgTypeIndex)
                        && cursor.isNull(msgFileNameIndex)
                        && cursor.isNull(msgFilePathIndex)
                        && cursor.isNull(msgCallDurationIndex)
                        && cursor.isNull(msgExtraDataIndex)
                        && cursor.isNull(msgEditedIndex)
                        && cursor.isNull(msgDeletedIndex)
                    && cursor.isNull(msgTimeEditedIndex))) {
                    final String _tmpId1;
                    _tmpId1 = cursor.getString(msgIdIndex);
                    final String _tmpConversationId;
                    _tmpConversationId = cursor.getString(msgConversationIdIndex);
                    final int _tmpCategory;
                    _tmpCategory = cursor.getInt(msgCategoryIndex);
                    final String _tmpCounterpart;
                    _tmpCounterpart = cursor.getString(msgCounterpartIndex);
                    final String _tmpTrueCounterpart;
                    _tmpTrueCounterpart = cursor.getString(msgTrueCounterpartIndex);
                    final String _tmpBody;
                    _tmpBody = cursor.getString(msgBodyIndex);
                    final long _tmpTimeSent;
                    _tmpTimeSent = cursor.getLong(msgTimeSentIndex);
                    final int _tmpEncryption;
                    _tmpEncryption = cursor.getInt(msgEncryptionIndex);
                    final int _tmpStatus1;
                    _tmpStatus1 = cursor.getInt(msgStatusIndex);
                    final int _tmpType;
                    _tmpType = cursor.getInt(msgTypeIndex);
                    final String _tmpFileName;
                    _tmpFileName = cursor.getString(msgFileNameIndex);
                    final String _tmpFilePath;
                    _tmpFilePath = cursor.getString(msgFilePathIndex);
                    final long _tmpCallDuration;
                    _tmpCallDuration = cursor.getLong(msgCallDurationIndex);
                    final String _tmpExtraData;
                    _tmpExtraData = cursor.getString(msgExtraDataIndex);
                    final boolean _tmpEdited;
                    final int _tmp_1;
                    _tmp_1 = cursor.getInt(msgEditedIndex);
                    _tmpEdited = _tmp_1 != 0;
                    final boolean _tmpDeleted;
                    final int _tmp_2;
                    _tmp_2 = cursor.getInt(msgDeletedIndex);
                    _tmpDeleted = _tmp_2 != 0;
                    final long _tmpTimeEdited;
                    _tmpTimeEdited = cursor.getLong(msgTimeEditedIndex);
                    // The final constructor argument is passed as null here, while
                    // MessageListQuery fills the same position from quoted_msg_id, so a last
                    // message built by this class carries no quoted message id.
                    _tmpLastMessage = new ChatMessage(_tmpId1, _tmpConversationId, _tmpCategory, _tmpCounterpart, _tmpTrueCounterpart, _tmpBody, _tmpTimeSent, _tmpEncryption, _tmpStatus1, _tmpType, _tmpFileName, _tmpFilePath, _tmpCallDuration, _tmpExtraData, _tmpEdited, _tmpDeleted, _tmpTimeEdited, null);
                    // customName is set after construction because the constructor takes no
                    // sender; its value comes from msg_sender.
                    _tmpLastMessage.customName = cursor.getString(msgSenderIndex);
                }  else {
                    _tmpLastMessage = null;
                }
                Contact _tmpContact_1;
                // Same all-NULL rule as for the message, over the eleven cnt_ columns: a row with
                // only cnt_name set still yields a Contact, with its int and long fields at 0 and
                // its booleans false.
                if (!(cursor.isNull(cntAccountIdIndex)
                        && cursor.isNull(cntNameIndex)
                        && cursor.isNull(cntJidIndex)
                        && cursor.isNull(cntOptionsIndex)
                        && cursor.isNull(cntStatusIndex)
                        && cursor.isNull(cntKeyIndex)
                        && cursor.isNull(cntAvatarIndex)
                        && cursor.isNull(cntGroupsIndex)
                        && cursor.isNull(cntIsFavoriteIndex)
                        && cursor.isNull(cntIsAnonymousCallIndex)
                        && cursor.isNull(cntFavoriteChangeDateIndex))) {
                    final String _tmpAccountId_1;
                    _tmpAccountId_1 = cursor.getString(cntAccountIdIndex);
                    final String _tmpName_1;
                    _tmpName_1 = cursor.getString(cntNameIndex);
                    final String _tmpJidText;
                    _tmpJidText = cursor.getString(cntJidIndex);
                    // The jid text goes through jidConverter before the Contact is built; any
                    // exception thrown here leaves call() after the finally block has closed the
                    // cursor.
                    final Jid _tmpJid = converters.jidConverter.toJid(_tmpJidText);
                    final int _tmpOptions;
                    _tmpOptions = cursor.getInt(cntOptionsIndex);
                    final int _tmpStatus2;
                    _tmpStatus2 = cursor.getInt(cntStatusIndex);
                    // The stored integer is mapped to a Contact.Status by statusConverter; a NULL
                    // cnt_status reaches it as 0.
                    final Contact.Status _tmpStatus3 = converters.statusConverter.toStatus(_tmpStatus2);
                    final String _tmpKeysText;
                    _tmpKeysText = cursor.getString(cntKeyIndex);
                    final JSONObject _tmpKeys = converters.jsonConverter.toJsonObject(_tmpKeysText);
                    final String _tmpAvatarUri;
                    _tmpAvatarUri = cursor.getString(cntAvatarIndex);
                    final String _tmpGroupsText;
                    _tmpGroupsText = cursor.getString(cntGroupsIndex);
                    // cnt_groups is parsed into a JSONArray, whereas cnt_key above becomes a
                    // JSONObject.
                    final JSONArray _tmpGroups = converters.jsonArrayConverter.toJsonArray(_tmpGroupsText);
                    final boolean _tmpIsFavorite;
                    final int _tmp_3;
                    _tmp_3 = cursor.getInt(cntIsFavoriteIndex);
                    _tmpIsFavorite = _tmp_3 != 0;
                    final boolean _tmpIsAnonymousCall;
                    final int _tmp_4;
                    _tmp_4 = cursor.getInt(cntIsAnonymousCallIndex);
                    _tmpIsAnonymousCall = _tmp_4 != 0;
                    final long _tmpFavoriteChangeDate;
                    _tmpFavoriteChangeDate = cursor.getLong(cntFavoriteChangeDateIndex);
                    _tmpContact_1 = new Contact(_tmpAccountId_1, _tmpName_1, _tmpJid, _tmpOptions, _tmpStatus3, _tmpKeys, _tmpAvatarUri, _tmpGroups, _tmpIsFavorite, _tmpIsAnonymousCall, _tmpFavoriteChangeDate);
                } else {
                    _tmpContact_1 = null;
                }
                final ChatConversation _item;
                // The constructor takes only the conversation's own columns, so the last message,
                // contact and unread value are assigned to the new object afterwards.
                _item = new ChatConversation(_tmpId, _tmpName, _tmpAccountId, _tmpContact, _tmpStatus, _tmpCreated, _tmpMode, _tmpAttributes, _tmpMucTitle, _tmpMucOwner, _tmpIsHidden, _tmpMucSubject, _tmpUpdated, _tmpDraft);

                final int _tmpUnread;
                _tmpUnread = cursor.getInt(unreadIndex);
                // The unread count is stored in sortPosition: a row with unread 3 gives
                // sortPosition 3.
                _item.sortPosition = _tmpUnread;
                // date_index is read but not kept on the conversation
                final long _tmpDateIndex;
                _tmpDateIndex = cursor.getLong(dateIndexIndex);

                // lastMessage and contact can be null, following the all-NULL checks above.
                _item.lastMessage = _tmpLastMessage;

                _item.contact = _tmpContact_1;
                _result.add(_item);
            }
            // Returned as Object because of the raw Callable signature.
            return _result;
        } finally {
            // Runs on both normal return and exception, so each call() closes its cursor exactly
            // once.
            cursor.close();
        }
    }
}
