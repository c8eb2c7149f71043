/*
 * Maps the rows of a message query into ChatMessage objects, each optionally carrying a
 * LinkPreview and a Quotation read from the link_ and quote_ prefixed columns of the same row. The
 * constructor passes the database, query, transaction flag and table names to the superclass, and
 * the overridden a(Cursor) turns a cursor into the list. The owning MessageDaoImpl is kept so the
 * mapper can reach its shared __dateFormats when it parses a preview's load date.
 */
package app.db.conversation;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import chat.message.model.ChatMessage;
import chat.message.model.LinkPreview;
import chat.message.model.Quotation;

/**
 * The type argument ChatMessage matches the element type of the list that a(Cursor) returns.
 */
public class MessageListQuery extends m.w.q.a<ChatMessage> {
    /**
     * Used in this class only to reach __dateFormats inside a(Cursor).
     */
    public final MessageDaoImpl owner;

    /**
     * database, query, inTransaction and tableNames go to the superclass unchanged; owner is
     * stored after super() because Java requires the super call to come first.
     */
    public MessageListQuery(MessageDaoImpl owner, m.w.h database, m.w.j_2 query, boolean inTransaction, String... tableNames) {
        super(database, query, inTransaction, tableNames);
        this.owner = owner;
    }

    @Override
    public List<ChatMessage> a(Cursor cursor) {
        final int _cursorIndexOfId = l.a.a.a.h.j_2.a(cursor, "id");
        final int _cursorIndexOfConversationId = l.a.a.a.h.j_2.a(cursor, "conversation_id");
        final int _cursorIndexOfCategory = l.a.a.a.h.j_2.a(cursor, "category");
        final int _cursorIndexOfCounterpart = l.a.a.a.h.j_2.a(cursor, "counterpart");
        final int _cursorIndexOfTrueCounterpart = l.a.a.a.h.j_2.a(cursor, "true_counterpart");
        final int _cursorIndexOfBody = l.a.a.a.h.j_2.a(cursor, "body");
        final int _cursorIndexOfTimeSent = l.a.a.a.h.j_2.a(cursor, "time_sent");
        final int _cursorIndexOfEncryption = l.a.a.a.h.j_2.a(cursor, "encryption");
        final int _cursorIndexOfStatus = l.a.a.a.h.j_2.a(cursor, "status");
        final int _cursorIndexOfType = l.a.a.a.h.j_2.a(cursor, "type");
        final int _cursorIndexOfFileName = l.a.a.a.h.j_2.a(cursor, "file_name");
        final int _cursorIndexOfFilePath = l.a.a.a.h.j_2.a(cursor, "file_path");
        final int _cursorIndexOfCallDuration = l.a.a.a.h.j_2.a(cursor, "call_duration");
        final int _cursorIndexOfExtraData = l.a.a.a.h.j_2.a(cursor, "extra_data");
        final int _cursorIndexOfEdited = l.a.a.a.h.j_2.a(cursor, "edited");
        final int _cursorIndexOfDeleted = l.a.a.a.h.j_2.a(cursor, "deleted");
        final int _cursorIndexOfTimeEdited = l.a.a.a.h.j_2.a(cursor, "time_edited");
        // quoted_msg_id is read as plain text for the ChatMessage itself, apart from the quote_
        // columns that build the Quotation object.
        final int _cursorIndexOfQuotedMsgId = l.a.a.a.h.j_2.a(cursor, "quoted_msg_id");
        // sender is not a constructor argument; it is assigned to customName after the message is
        // created.
        final int _cursorIndexOfSender = l.a.a.a.h.j_2.a(cursor, "sender");
        // The link_ prefix keeps the preview's id, type and conversation id apart from the
        // message's own id, type and conversation_id, which share the same base names.
        final int _cursorIndexOfId_1 = l.a.a.a.h.j_2.a(cursor, "link_id");
        final int _cursorIndexOfMessageId = l.a.a.a.h.j_2.a(cursor, "link_message_id");
        final int _cursorIndexOfConversationId_1 = l.a.a.a.h.j_2.a(cursor, "link_conv_id");
        final int _cursorIndexOfLink = l.a.a.a.h.j_2.a(cursor, "link_link");
        final int _cursorIndexOfTitle = l.a.a.a.h.j_2.a(cursor, "link_title");
        final int _cursorIndexOfType_1 = l.a.a.a.h.j_2.a(cursor, "link_type");
        final int _cursorIndexOfImage = l.a.a.a.h.j_2.a(cursor, "link_image");
        final int _cursorIndexOfUrl = l.a.a.a.h.j_2.a(cursor, "link_url");
        final int _cursorIndexOfSiteName = l.a.a.a.h.j_2.a(cursor, "link_site_name");
        final int _cursorIndexOfDescription = l.a.a.a.h.j_2.a(cursor, "link_description");
        final int _cursorIndexOfDateLoaded = l.a.a.a.h.j_2.a(cursor, "link_date_loaded");
        // Six quote_ columns feed the Quotation: conversation id, time, sender, deleted flag,
        // status and body.
        final int _cursorIndexOfConversationId_2 = l.a.a.a.h.j_2.a(cursor, "quote_conversationId");
        final int _cursorIndexOfTime = l.a.a.a.h.j_2.a(cursor, "quote_time");
        final int _cursorIndexOfSender_1 = l.a.a.a.h.j_2.a(cursor, "quote_sender");
        final int _cursorIndexOfDeleted_1 = l.a.a.a.h.j_2.a(cursor, "quote_deleted");
        final int _cursorIndexOfStatus_1 = l.a.a.a.h.j_2.a(cursor, "quote_status");
        final int _cursorIndexOfBody_1 = l.a.a.a.h.j_2.a(cursor, "quote_body");
        // Sized to the row count; no rows gives an empty list.
        final List<ChatMessage> _result = new ArrayList<ChatMessage>(cursor.getCount());
        while(cursor.moveToNext()) {
            final String _tmpId;
            _tmpId = cursor.getString(_cursorIndexOfId);
            final String _tmpConversationId;
            _tmpConversationId = cursor.getString(_cursorIndexOfConversationId);
            final int _tmpCategory;
            _tmpCategory = cursor.getInt(_cursorIndexOfCategory);
            final String _tmpCounterpart;
            _tmpCounterpart = cursor.getString(_cursorIndexOfCounterpart);
            final String _tmpTrueCounterpart;
            _tmpTrueCounterpart = cursor.getString(_cursorIndexOfTrueCounterpart);
            final String _tmpBody;
            _tmpBody = cursor.getString(_cursorIndexOfBody);
            final long _tmpTimeSent;
            _tmpTimeSent = cursor.getLong(_cursorIndexOfTimeSent);
            final int _tmpEncryption;
            _tmpEncryption = cursor.getInt(_cursorIndexOfEncryption);
            final int _tmpStatus;
            _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
            final int _tmpType;
            _tmpType = cursor.getInt(_cursorIndexOfType);
            final String _tmpFileName;
            _tmpFileName = cursor.getString(_cursorIndexOfFileName);
            final String _tmpFilePath;
            _tmpFilePath = cursor.getString(_cursorIndexOfFilePath);
            final long _tmpCallDuration;
            _tmpCallDuration = cursor.getLong(_cursorIndexOfCallDuration);
            final String _tmpExtraData;
            _tmpExtraData = cursor.getString(_cursorIndexOfExtraData);
            final boolean _tmpEdited;
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfEdited);
            // Any nonzero integer means true; NULL reads as 0 and gives false. The deleted flag
            // below follows the same rule.
            _tmpEdited = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final long _tmpTimeEdited;
            _tmpTimeEdited = cursor.getLong(_cursorIndexOfTimeEdited);
            final String _tmpQuotedMsgId;
            _tmpQuotedMsgId = cursor.getString(_cursorIndexOfQuotedMsgId);
            LinkPreview _tmpLinkPreview;
            // A LinkPreview is built unless all eleven link_ columns are NULL; one non-NULL
            // column, say link_link, is enough, and a NULL link_id then becomes id 0.
            if (!(cursor.isNull(_cursorIndexOfId_1) && cursor.isNull(_cursorIndexOfMessageId) && cursor.isNull(_cursorIndexOfConversationId_1) && cursor.isNull(_cursorIndexOfLink) && cursor.isNull(_cursorIndexOfTitle) && cursor.isNull(_cursorIndexOfType_1) && cursor.isNull(_cursorIndexOfImage) && cursor.isNull(_cursorIndexOfUrl) && cursor.isNull(_cursorIndexOfSiteName) && cursor.isNull(_cursorIndexOfDescription) && cursor.isNull(_cursorIndexOfDateLoaded))) {
                final int _tmpId_1;
                _tmpId_1 = cursor.getInt(_cursorIndexOfId_1);
                final String _tmpMessageId;
                _tmpMessageId = cursor.getString(_cursorIndexOfMessageId);
                final String _tmpConversationId_1;
                _tmpConversationId_1 = cursor.getString(_cursorIndexOfConversationId_1);
                final String _tmpLink;
                _tmpLink = cursor.getString(_cursorIndexOfLink);
                final String _tmpTitle;
                _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                final String _tmpType_1;
                _tmpType_1 = cursor.getString(_cursorIndexOfType_1);
                final String _tmpImage;
                _tmpImage = cursor.getString(_cursorIndexOfImage);
                final String _tmpUrl;
                _tmpUrl = cursor.getString(_cursorIndexOfUrl);
                final String _tmpSiteName;
                _tmpSiteName = cursor.getString(_cursorIndexOfSiteName);
                final String _tmpDescription;
                _tmpDescription = cursor.getString(_cursorIndexOfDescription);
                final Date _tmpDateLoaded;
                final String _tmp_2;
                _tmp_2 = cursor.getString(_cursorIndexOfDateLoaded);
                // date_loaded is stored as text and becomes a Date through parseDate on the
                // owner's __dateFormats; whatever it returns for NULL or unparsable text is used
                // as is.
                _tmpDateLoaded = this.owner.__dateFormats.parseDate(_tmp_2);
                _tmpLinkPreview = new LinkPreview(_tmpId_1, _tmpMessageId, _tmpConversationId_1, _tmpLink, _tmpTitle, _tmpType_1, _tmpImage, _tmpUrl, _tmpSiteName, _tmpDescription, _tmpDateLoaded);
            }  else {
                _tmpLinkPreview = null;
            }
            Quotation _tmpQuotation;
            // The Quotation follows the same all-NULL rule over its six quote_ columns: a row with
            // only quote_body set still yields a Quotation with time 0, deleted false and status
            // 0.
            if (!(cursor.isNull(_cursorIndexOfConversationId_2) && cursor.isNull(_cursorIndexOfTime) && cursor.isNull(_cursorIndexOfSender_1) && cursor.isNull(_cursorIndexOfDeleted_1) && cursor.isNull(_cursorIndexOfStatus_1) && cursor.isNull(_cursorIndexOfBody_1))) {
                final String _tmpConversationId_2;
                _tmpConversationId_2 = cursor.getString(_cursorIndexOfConversationId_2);
                final long _tmpTime;
                _tmpTime = cursor.getLong(_cursorIndexOfTime);
                final String _tmpSender;
                _tmpSender = cursor.getString(_cursorIndexOfSender_1);
                final boolean _tmpDeleted_1;
                final int _tmp_3;
                _tmp_3 = cursor.getInt(_cursorIndexOfDeleted_1);
                // quote_deleted uses the same rule: nonzero is true.
                _tmpDeleted_1 = _tmp_3 != 0;
                final int _tmpStatus_1;
                _tmpStatus_1 = cursor.getInt(_cursorIndexOfStatus_1);
                final String _tmpBody_1;
                _tmpBody_1 = cursor.getString(_cursorIndexOfBody_1);
                _tmpQuotation = new Quotation(_tmpConversationId_2, _tmpTime, _tmpSender, _tmpDeleted_1, _tmpStatus_1, _tmpBody_1);
            }  else {
                _tmpQuotation = null;
            }
            final ChatMessage _item;
            // Built from the message's own columns only; customName, linkPreview and quotation are
            // assigned afterwards, and the last two may be null.
            _item = new ChatMessage(_tmpId, _tmpConversationId, _tmpCategory, _tmpCounterpart, _tmpTrueCounterpart, _tmpBody, _tmpTimeSent, _tmpEncryption, _tmpStatus, _tmpType, _tmpFileName, _tmpFilePath, _tmpCallDuration, _tmpExtraData, _tmpEdited, _tmpDeleted, _tmpTimeEdited, _tmpQuotedMsgId);
            final String _tmpSender_1;
            _tmpSender_1 = cursor.getString(_cursorIndexOfSender);
            _item.customName = _tmpSender_1;
            _item.linkPreview = _tmpLinkPreview;
            _item.quotation = _tmpQuotation;
            // Each row adds exactly one message, so the list size equals the row count.
            _result.add(_item);
        }
        return _result;
    }
}
