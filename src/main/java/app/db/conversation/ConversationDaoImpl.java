package app.db.conversation;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import app.otr.Conference;
import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import d.a.a.a.l0.g.i.JidConverter;
import d.a.a.a.l0.g.i.JsonArrayConverter;
import d.a.a.a.l0.g.i.JsonObjectConverter;
import d.a.a.a.l0.g.i.StateConverter;
import app.xml.XmlElement;
import app.jingle.session.Jid;

import com.tordevia.swiss.securium.model.room.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.processing.Generated;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Single;

@Generated("androidx.room.RoomProcessor")
public final class ConversationDaoImpl extends ConversationDao {
  public final JsonObjectConverter jsonConverter = new JsonObjectConverter();

  public final JidConverter jidConverter = new JidConverter();

  public final StateConverter statusConverter = new StateConverter();

  public final JsonArrayConverter jsonArrayConverter = new JsonArrayConverter();

  public final m.w.h __db;

  public final m.w.c<Conversation> __insertionAdapterOfConversation;

  public final m.w.b<Conversation> __deletionAdapterOfConversation;

  public final m.w.b<Conversation> __updateAdapterOfConversation;

  public final m.w.n_2 __preparedStmtOfRemoveConversation;

  public ConversationDaoImpl(m.w.h __db) {
    this.__db = __db;
    this.__insertionAdapterOfConversation = new m.w.c<Conversation>(__db) {
      @Override
      public String c() {
        return "INSERT OR ABORT INTO `conversations` (`id`,`name`,`account_id`,`contact`,`status`,`created`,`mode`,`attributes`,`muc_title`,`muc_owner`,`is_hidden`,`muc_subject`,`updated`,`draft`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(m.y.a.f stmt, Conversation value) {
        if (value.conversationId == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.conversationId);
        }
        if (value.name == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.name);
        }
        if (value.accountId == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.accountId);
        }
        if (value.contactJid == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.contactJid);
        }
        stmt.a(5, value.getUnreadCount());
        stmt.a(6, value.getTimeCreated());
        stmt.a(7, value.type);
        final String _tmp;
        _tmp = jsonConverter.jsonObjectToString(value.getAttributes());
        if (_tmp == null) {
          stmt.a(8);
        } else {
          stmt.a(8, _tmp);
        }
        if (value.participants == null) {
          stmt.a(9);
        } else {
          stmt.a(9, value.participants);
        }
        if (value.extraParticipant == null) {
          stmt.a(10);
        } else {
          stmt.a(10, value.extraParticipant);
        }
        final long _tmp_1;
        _tmp_1 = value.isMuted ? 1 : 0;
        stmt.a(11, _tmp_1);
        if (value.customName == null) {
          stmt.a(12);
        } else {
          stmt.a(12, value.customName);
        }
        stmt.a(13, value.timeModified);
        if (value.lastMessageText == null) {
          stmt.a(14);
        } else {
          stmt.a(14, value.lastMessageText);
        }
      }
    };
    this.__deletionAdapterOfConversation = new m.w.b<Conversation>(__db) {
      @Override
      public String c() {
        return "DELETE FROM `conversations` WHERE `id` = ?";
      }

      @Override
      public void a(m.y.a.f stmt, Conversation value) {
        if (value.conversationId == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.conversationId);
        }
      }
    };
    this.__updateAdapterOfConversation = new m.w.b<Conversation>(__db) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `conversations` SET `id` = ?,`name` = ?,`account_id` = ?,`contact` = ?,`status` = ?,`created` = ?,`mode` = ?,`attributes` = ?,`muc_title` = ?,`muc_owner` = ?,`is_hidden` = ?,`muc_subject` = ?,`updated` = ?,`draft` = ? WHERE `id` = ?";
      }

      @Override
      public void a(m.y.a.f stmt, Conversation value) {
        if (value.conversationId == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.conversationId);
        }
        if (value.name == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.name);
        }
        if (value.accountId == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.accountId);
        }
        if (value.contactJid == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.contactJid);
        }
        stmt.a(5, value.getUnreadCount());
        stmt.a(6, value.getTimeCreated());
        stmt.a(7, value.type);
        final String _tmp;
        _tmp = jsonConverter.jsonObjectToString(value.getAttributes());
        if (_tmp == null) {
          stmt.a(8);
        } else {
          stmt.a(8, _tmp);
        }
        if (value.participants == null) {
          stmt.a(9);
        } else {
          stmt.a(9, value.participants);
        }
        if (value.extraParticipant == null) {
          stmt.a(10);
        } else {
          stmt.a(10, value.extraParticipant);
        }
        final long _tmp_1;
        _tmp_1 = value.isMuted ? 1 : 0;
        stmt.a(11, _tmp_1);
        if (value.customName == null) {
          stmt.a(12);
        } else {
          stmt.a(12, value.customName);
        }
        stmt.a(13, value.timeModified);
        if (value.lastMessageText == null) {
          stmt.a(14);
        } else {
          stmt.a(14, value.lastMessageText);
        }
        if (value.conversationId == null) {
          stmt.a(15);
        } else {
          stmt.a(15, value.conversationId);
        }
      }
    };
    this.__preparedStmtOfRemoveConversation = new m.w.n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE conversations SET draft=? WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public io.reactivex.Completable insertConversation(final Conversation conversation) {
    return io.reactivex.Completable.fromCallable(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        __db.c();
        try {
          __insertionAdapterOfConversation.a(conversation);
          __db.m();
          return null;
        } finally {
          __db.e();
        }
      }
    });
  }

  @Override
  public void updateConversation(final Conversation conversation) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfConversation.a(conversation);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public io.reactivex.Completable deleteConversation(final Conversation conversation) {
    return io.reactivex.Completable.fromCallable(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        __db.c();
        try {
          __deletionAdapterOfConversation.a(conversation);
          __db.m();
          return null;
        } finally {
          __db.e();
        }
      }
    });
  }

  @Override
  public io.reactivex.Flowable<ChatConversation> observeConversationsForAccount(final String conversationId) {
    final String _sql = "SELECT conversations.*, contacts1.name AS msg_sender, messages.id AS msg_id,messages.conversation_id AS msg_conversation_id,messages.category AS msg_category,messages.counterpart AS msg_counterpart,messages.true_counterpart AS msg_true_counterpart,messages.body AS msg_body,messages.time_sent AS msg_time_sent,messages.encryption AS msg_encryption,messages.status AS msg_status,messages.type AS msg_type,messages.file_name AS msg_file_name,messages.file_path AS msg_file_path,messages.call_duration AS msg_call_duration,messages.extra_data AS msg_extra_data,messages.edited AS msg_edited,messages.deleted AS msg_deleted,messages.time_edited AS msg_time_edited, contacts.account_id AS cnt_account_id,contacts.name AS cnt_name,contacts.jid AS cnt_jid,contacts.options AS cnt_options,contacts.status AS cnt_status,contacts.key AS cnt_key,contacts.avatar AS cnt_avatar,contacts.groups AS cnt_groups,contacts.is_favorite AS cnt_is_favorite,contacts.is_anonymous_call AS cnt_is_anonymous_call,contacts.favorite_change_date AS cnt_favorite_change_date, COUNT(tmp1.id) AS unread, IFNULL(messages.time_sent,conversations.created) AS date_index FROM conversations LEFT JOIN messages AS messages ON messages.conversation_id=conversations.id AND messages.time_sent = (SELECT tmp.time_sent FROM messages AS tmp WHERE tmp.conversation_id=conversations.id ORDER BY tmp.time_sent DESC) LEFT JOIN contacts AS contacts ON contacts.account_id=conversations.account_id AND contacts.jid=conversations.contact LEFT JOIN contacts AS contacts1 ON contacts1.account_id=conversations.account_id AND contacts1.jid=messages.true_counterpart LEFT JOIN messages AS tmp1 ON tmp1.conversation_id=conversations.id AND tmp1.category=0 AND tmp1.status=10 WHERE conversations.id=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, conversationId);
    }
    return m.w.l_2.a(__db, false, new String[]{"conversations","messages","contacts"},
        new Callable<ChatConversation>() {
      @Override
      public ChatConversation call() throws Exception {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
          final int _cursorIndexOfName = l.a.a.a.h.j_2.a(_cursor, "name");
          final int _cursorIndexOfAccountId = l.a.a.a.h.j_2.a(_cursor, "account_id");
          final int _cursorIndexOfContactJid = l.a.a.a.h.j_2.a(_cursor, "contact");
          final int _cursorIndexOfUnreadCount = l.a.a.a.h.j_2.a(_cursor, "status");
          final int _cursorIndexOfTimeCreated = l.a.a.a.h.j_2.a(_cursor, "created");
          final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "mode");
          final int _cursorIndexOfAttributes = l.a.a.a.h.j_2.a(_cursor, "attributes");
          final int _cursorIndexOfParticipants = l.a.a.a.h.j_2.a(_cursor, "muc_title");
          final int _cursorIndexOfExtraParticipant = l.a.a.a.h.j_2.a(_cursor, "muc_owner");
          final int _cursorIndexOfIsMuted = l.a.a.a.h.j_2.a(_cursor, "is_hidden");
          final int _cursorIndexOfCustomName = l.a.a.a.h.j_2.a(_cursor, "muc_subject");
          final int _cursorIndexOfTimeModified = l.a.a.a.h.j_2.a(_cursor, "updated");
          final int _cursorIndexOfLastMessageText = l.a.a.a.h.j_2.a(_cursor, "draft");
          final int _cursorIndexOfCustomName_1 = l.a.a.a.h.j_2.a(_cursor, "msg_sender");
          final int _cursorIndexOfId_1 = l.a.a.a.h.j_2.a(_cursor, "msg_id");
          final int _cursorIndexOfConversationId = l.a.a.a.h.j_2.a(_cursor, "msg_conversation_id");
          final int _cursorIndexOfCategory = l.a.a.a.h.j_2.a(_cursor, "msg_category");
          final int _cursorIndexOfCounterpartId = l.a.a.a.h.j_2.a(_cursor, "msg_counterpart");
          final int _cursorIndexOfTrueCounterpartId = l.a.a.a.h.j_2.a(_cursor, "msg_true_counterpart");
          final int _cursorIndexOfText = l.a.a.a.h.j_2.a(_cursor, "msg_body");
          final int _cursorIndexOfTimestamp = l.a.a.a.h.j_2.a(_cursor, "msg_time_sent");
          final int _cursorIndexOfEncryption = l.a.a.a.h.j_2.a(_cursor, "msg_encryption");
          final int _cursorIndexOfState = l.a.a.a.h.j_2.a(_cursor, "msg_status");
          final int _cursorIndexOfType_1 = l.a.a.a.h.j_2.a(_cursor, "msg_type");
          final int _cursorIndexOfFileName = l.a.a.a.h.j_2.a(_cursor, "msg_file_name");
          final int _cursorIndexOfFilePath = l.a.a.a.h.j_2.a(_cursor, "msg_file_path");
          final int _cursorIndexOfCallDuration = l.a.a.a.h.j_2.a(_cursor, "msg_call_duration");
          final int _cursorIndexOfExtraData = l.a.a.a.h.j_2.a(_cursor, "msg_extra_data");
          final int _cursorIndexOfIsEdited = l.a.a.a.h.j_2.a(_cursor, "msg_edited");
          final int _cursorIndexOfIsDeleted = l.a.a.a.h.j_2.a(_cursor, "msg_deleted");
          final int _cursorIndexOfTimeEdited = l.a.a.a.h.j_2.a(_cursor, "msg_time_edited");
          final int _cursorIndexOfAccountId_1 = l.a.a.a.h.j_2.a(_cursor, "cnt_account_id");
          final int _cursorIndexOfName_1 = l.a.a.a.h.j_2.a(_cursor, "cnt_name");
          final int _cursorIndexOfJid = l.a.a.a.h.j_2.a(_cursor, "cnt_jid");
          final int _cursorIndexOfOptions = l.a.a.a.h.j_2.a(_cursor, "cnt_options");
          final int _cursorIndexOfStatus = l.a.a.a.h.j_2.a(_cursor, "cnt_status");
          final int _cursorIndexOfKey = l.a.a.a.h.j_2.a(_cursor, "cnt_key");
          final int _cursorIndexOfAvatarId = l.a.a.a.h.j_2.a(_cursor, "cnt_avatar");
          final int _cursorIndexOfGroupsJson = l.a.a.a.h.j_2.a(_cursor, "cnt_groups");
          final int _cursorIndexOfIsFavorite = l.a.a.a.h.j_2.a(_cursor, "cnt_is_favorite");
          final int _cursorIndexOfIsAnonymousCall = l.a.a.a.h.j_2.a(_cursor, "cnt_is_anonymous_call");
          final int _cursorIndexOfFavoriteChangeDate = l.a.a.a.h.j_2.a(_cursor, "cnt_favorite_change_date");
          final int _cursorIndexOfSortPosition = l.a.a.a.h.j_2.a(_cursor, "unread");
          final int _cursorIndexOfDateIndex = l.a.a.a.h.j_2.a(_cursor, "date_index");
          final ChatConversation _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            final String _tmpContactJid;
            _tmpContactJid = _cursor.getString(_cursorIndexOfContactJid);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            final long _tmpTimeCreated;
            _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final JSONObject _tmpAttributes;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAttributes);
            _tmpAttributes = jsonConverter.parseJsonObject(_tmp);
            final String _tmpParticipants;
            _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
            final String _tmpExtraParticipant;
            _tmpExtraParticipant = _cursor.getString(_cursorIndexOfExtraParticipant);
            final boolean _tmpIsMuted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_1 != 0;
            final String _tmpCustomName;
            _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
            final long _tmpTimeModified;
            _tmpTimeModified = _cursor.getLong(_cursorIndexOfTimeModified);
            final String _tmpLastMessageText;
            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
            final ChatMessage _tmpLastMessage_1;
            // The joined message is absent only when all of its columns are null.
            if (_cursor.isNull(_cursorIndexOfCustomName_1) && _cursor.isNull(_cursorIndexOfId_1)
                && _cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfCategory)
                && _cursor.isNull(_cursorIndexOfCounterpartId) && _cursor.isNull(_cursorIndexOfTrueCounterpartId)
                && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfTimestamp)
                && _cursor.isNull(_cursorIndexOfEncryption) && _cursor.isNull(_cursorIndexOfState)
                && _cursor.isNull(_cursorIndexOfType_1) && _cursor.isNull(_cursorIndexOfFileName)
                && _cursor.isNull(_cursorIndexOfFilePath) && _cursor.isNull(_cursorIndexOfCallDuration)
                && _cursor.isNull(_cursorIndexOfExtraData) && _cursor.isNull(_cursorIndexOfIsEdited)
                && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfTimeEdited)) {
              _tmpLastMessage_1 = null;
            } else {
              final String _tmpLastMessage_id;
              _tmpLastMessage_id = _cursor.getString(_cursorIndexOfId_1);
              final String _tmpLastMessage_conversationId;
              _tmpLastMessage_conversationId = _cursor.getString(_cursorIndexOfConversationId);
              final int _tmpLastMessage_category;
              _tmpLastMessage_category = _cursor.getInt(_cursorIndexOfCategory);
              final String _tmpLastMessage_counterpartId;
              _tmpLastMessage_counterpartId = _cursor.getString(_cursorIndexOfCounterpartId);
              final String _tmpLastMessage_trueCounterpartId;
              _tmpLastMessage_trueCounterpartId = _cursor.getString(_cursorIndexOfTrueCounterpartId);
              final String _tmpLastMessage_text;
              _tmpLastMessage_text = _cursor.getString(_cursorIndexOfText);
              final long _tmpLastMessage_timestamp;
              _tmpLastMessage_timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
              final int _tmpLastMessage_encryption;
              _tmpLastMessage_encryption = _cursor.getInt(_cursorIndexOfEncryption);
              final int _tmpLastMessage_state;
              _tmpLastMessage_state = _cursor.getInt(_cursorIndexOfState);
              final int _tmpLastMessage_type;
              _tmpLastMessage_type = _cursor.getInt(_cursorIndexOfType_1);
              final String _tmpLastMessage_fileName;
              _tmpLastMessage_fileName = _cursor.getString(_cursorIndexOfFileName);
              final String _tmpLastMessage_filePath;
              _tmpLastMessage_filePath = _cursor.getString(_cursorIndexOfFilePath);
              final long _tmpLastMessage_callDuration;
              _tmpLastMessage_callDuration = _cursor.getLong(_cursorIndexOfCallDuration);
              final String _tmpLastMessage_extraData;
              _tmpLastMessage_extraData = _cursor.getString(_cursorIndexOfExtraData);
              final boolean _tmpLastMessage_isEdited;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsEdited);
              _tmpLastMessage_isEdited = _tmp_2 != 0;
              final boolean _tmpLastMessage_isDeleted;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
              _tmpLastMessage_isDeleted = _tmp_3 != 0;
              final long _tmpLastMessage_timeEdited;
              _tmpLastMessage_timeEdited = _cursor.getLong(_cursorIndexOfTimeEdited);
              _tmpLastMessage_1 = new ChatMessage(_tmpLastMessage_id,_tmpLastMessage_conversationId,_tmpLastMessage_category,_tmpLastMessage_counterpartId,_tmpLastMessage_trueCounterpartId,_tmpLastMessage_text,_tmpLastMessage_timestamp,_tmpLastMessage_encryption,_tmpLastMessage_state,_tmpLastMessage_type,_tmpLastMessage_fileName,_tmpLastMessage_filePath,_tmpLastMessage_callDuration,_tmpLastMessage_extraData,_tmpLastMessage_isEdited,_tmpLastMessage_isDeleted,_tmpLastMessage_timeEdited,null);
              _tmpLastMessage_1.customName = _cursor.getString(_cursorIndexOfCustomName_1);
            }
            final Contact _tmpContact_1;
            // The joined contact is absent only when all of its columns are null.
            if (_cursor.isNull(_cursorIndexOfAccountId_1) && _cursor.isNull(_cursorIndexOfName_1)
                && _cursor.isNull(_cursorIndexOfJid) && _cursor.isNull(_cursorIndexOfOptions)
                && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfKey)
                && _cursor.isNull(_cursorIndexOfAvatarId) && _cursor.isNull(_cursorIndexOfGroupsJson)
                && _cursor.isNull(_cursorIndexOfIsFavorite) && _cursor.isNull(_cursorIndexOfIsAnonymousCall)
                && _cursor.isNull(_cursorIndexOfFavoriteChangeDate)) {
              _tmpContact_1 = null;
            } else {
              final String _tmpContact_accountId;
              _tmpContact_accountId = _cursor.getString(_cursorIndexOfAccountId_1);
              final String _tmpContact_name;
              _tmpContact_name = _cursor.getString(_cursorIndexOfName_1);
              final Jid _tmpContact_jid;
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfJid);
              _tmpContact_jid = jidConverter.parseJid(_tmp_4);
              final int _tmpContact_options;
              _tmpContact_options = _cursor.getInt(_cursorIndexOfOptions);
              final Contact.Status _tmpContact_status;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfStatus);
              _tmpContact_status = statusConverter.stateFromOrdinal(_tmp_5);
              final JSONObject _tmpContact_key;
              final String _tmp_6;
              _tmp_6 = _cursor.getString(_cursorIndexOfKey);
              _tmpContact_key = jsonConverter.parseJsonObject(_tmp_6);
              final String _tmpContact_avatarId;
              _tmpContact_avatarId = _cursor.getString(_cursorIndexOfAvatarId);
              final JSONArray _tmpContact_groups;
              final String _tmp_7;
              _tmp_7 = _cursor.getString(_cursorIndexOfGroupsJson);
              _tmpContact_groups = jsonArrayConverter.parseJsonArray(_tmp_7);
              final boolean _tmpContact_isFavorite;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
              _tmpContact_isFavorite = _tmp_8 != 0;
              final boolean _tmpContact_isAnonymousCall;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsAnonymousCall);
              _tmpContact_isAnonymousCall = _tmp_9 != 0;
              final long _tmpContact_favoriteChangeDate;
              _tmpContact_favoriteChangeDate = _cursor.getLong(_cursorIndexOfFavoriteChangeDate);
              _tmpContact_1 = new Contact(_tmpContact_accountId,_tmpContact_name,_tmpContact_jid,_tmpContact_options,_tmpContact_status,_tmpContact_key,_tmpContact_avatarId,_tmpContact_groups,_tmpContact_isFavorite,_tmpContact_isAnonymousCall,_tmpContact_favoriteChangeDate);
            }
            _result = new ChatConversation(_tmpId,_tmpName,_tmpAccountId,_tmpContactJid,_tmpUnreadCount,_tmpTimeCreated,_tmpType,_tmpAttributes,_tmpParticipants,_tmpExtraParticipant,_tmpIsMuted,_tmpCustomName,_tmpTimeModified,_tmpLastMessageText);
            final int _tmpSortPosition;
            _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
            _cursor.getLong(_cursorIndexOfDateIndex);
            _result.sortPosition = _tmpSortPosition;
            _result.lastMessage = _tmpLastMessage_1;
            _result.contact = _tmpContact_1;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public Single<ChatConversation> loadChatConversation(final String conversationId) {
    final String _sql = "SELECT conversations.*, contacts1.name AS msg_sender, messages.id AS msg_id,messages.conversation_id AS msg_conversation_id,messages.category AS msg_category,messages.counterpart AS msg_counterpart,messages.true_counterpart AS msg_true_counterpart,messages.body AS msg_body,messages.time_sent AS msg_time_sent,messages.encryption AS msg_encryption,messages.status AS msg_status,messages.type AS msg_type,messages.file_name AS msg_file_name,messages.file_path AS msg_file_path,messages.call_duration AS msg_call_duration,messages.extra_data AS msg_extra_data,messages.edited AS msg_edited,messages.deleted AS msg_deleted,messages.time_edited AS msg_time_edited, contacts.account_id AS cnt_account_id,contacts.name AS cnt_name,contacts.jid AS cnt_jid,contacts.options AS cnt_options,contacts.status AS cnt_status,contacts.key AS cnt_key,contacts.avatar AS cnt_avatar,contacts.groups AS cnt_groups,contacts.is_favorite AS cnt_is_favorite,contacts.is_anonymous_call AS cnt_is_anonymous_call,contacts.favorite_change_date AS cnt_favorite_change_date, COUNT(tmp1.id) AS unread, IFNULL(messages.time_sent,conversations.created) AS date_index FROM conversations LEFT JOIN messages AS messages ON messages.conversation_id=conversations.id AND messages.time_sent = (SELECT tmp.time_sent FROM messages AS tmp WHERE tmp.conversation_id=conversations.id ORDER BY tmp.time_sent DESC) LEFT JOIN contacts AS contacts ON contacts.account_id=conversations.account_id AND contacts.jid=conversations.contact LEFT JOIN contacts AS contacts1 ON contacts1.account_id=conversations.account_id AND contacts1.jid=messages.true_counterpart LEFT JOIN messages AS tmp1 ON tmp1.conversation_id=conversations.id AND tmp1.category=0 AND tmp1.status=10 WHERE conversations.id=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, conversationId);
    }
    return m.w.l_2.a(new Callable<ChatConversation>() {
      @Override
      public ChatConversation call() throws Exception {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
          final int _cursorIndexOfName = l.a.a.a.h.j_2.a(_cursor, "name");
          final int _cursorIndexOfAccountId = l.a.a.a.h.j_2.a(_cursor, "account_id");
          final int _cursorIndexOfContactJid = l.a.a.a.h.j_2.a(_cursor, "contact");
          final int _cursorIndexOfUnreadCount = l.a.a.a.h.j_2.a(_cursor, "status");
          final int _cursorIndexOfTimeCreated = l.a.a.a.h.j_2.a(_cursor, "created");
          final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "mode");
          final int _cursorIndexOfAttributes = l.a.a.a.h.j_2.a(_cursor, "attributes");
          final int _cursorIndexOfParticipants = l.a.a.a.h.j_2.a(_cursor, "muc_title");
          final int _cursorIndexOfExtraParticipant = l.a.a.a.h.j_2.a(_cursor, "muc_owner");
          final int _cursorIndexOfIsMuted = l.a.a.a.h.j_2.a(_cursor, "is_hidden");
          final int _cursorIndexOfCustomName = l.a.a.a.h.j_2.a(_cursor, "muc_subject");
          final int _cursorIndexOfTimeModified = l.a.a.a.h.j_2.a(_cursor, "updated");
          final int _cursorIndexOfLastMessageText = l.a.a.a.h.j_2.a(_cursor, "draft");
          final int _cursorIndexOfCustomName_1 = l.a.a.a.h.j_2.a(_cursor, "msg_sender");
          final int _cursorIndexOfId_1 = l.a.a.a.h.j_2.a(_cursor, "msg_id");
          final int _cursorIndexOfConversationId = l.a.a.a.h.j_2.a(_cursor, "msg_conversation_id");
          final int _cursorIndexOfCategory = l.a.a.a.h.j_2.a(_cursor, "msg_category");
          final int _cursorIndexOfCounterpartId = l.a.a.a.h.j_2.a(_cursor, "msg_counterpart");
          final int _cursorIndexOfTrueCounterpartId = l.a.a.a.h.j_2.a(_cursor, "msg_true_counterpart");
          final int _cursorIndexOfText = l.a.a.a.h.j_2.a(_cursor, "msg_body");
          final int _cursorIndexOfTimestamp = l.a.a.a.h.j_2.a(_cursor, "msg_time_sent");
          final int _cursorIndexOfEncryption = l.a.a.a.h.j_2.a(_cursor, "msg_encryption");
          final int _cursorIndexOfState = l.a.a.a.h.j_2.a(_cursor, "msg_status");
          final int _cursorIndexOfType_1 = l.a.a.a.h.j_2.a(_cursor, "msg_type");
          final int _cursorIndexOfFileName = l.a.a.a.h.j_2.a(_cursor, "msg_file_name");
          final int _cursorIndexOfFilePath = l.a.a.a.h.j_2.a(_cursor, "msg_file_path");
          final int _cursorIndexOfCallDuration = l.a.a.a.h.j_2.a(_cursor, "msg_call_duration");
          final int _cursorIndexOfExtraData = l.a.a.a.h.j_2.a(_cursor, "msg_extra_data");
          final int _cursorIndexOfIsEdited = l.a.a.a.h.j_2.a(_cursor, "msg_edited");
          final int _cursorIndexOfIsDeleted = l.a.a.a.h.j_2.a(_cursor, "msg_deleted");
          final int _cursorIndexOfTimeEdited = l.a.a.a.h.j_2.a(_cursor, "msg_time_edited");
          final int _cursorIndexOfAccountId_1 = l.a.a.a.h.j_2.a(_cursor, "cnt_account_id");
          final int _cursorIndexOfName_1 = l.a.a.a.h.j_2.a(_cursor, "cnt_name");
          final int _cursorIndexOfJid = l.a.a.a.h.j_2.a(_cursor, "cnt_jid");
          final int _cursorIndexOfOptions = l.a.a.a.h.j_2.a(_cursor, "cnt_options");
          final int _cursorIndexOfStatus = l.a.a.a.h.j_2.a(_cursor, "cnt_status");
          final int _cursorIndexOfKey = l.a.a.a.h.j_2.a(_cursor, "cnt_key");
          final int _cursorIndexOfAvatarId = l.a.a.a.h.j_2.a(_cursor, "cnt_avatar");
          final int _cursorIndexOfGroupsJson = l.a.a.a.h.j_2.a(_cursor, "cnt_groups");
          final int _cursorIndexOfIsFavorite = l.a.a.a.h.j_2.a(_cursor, "cnt_is_favorite");
          final int _cursorIndexOfIsAnonymousCall = l.a.a.a.h.j_2.a(_cursor, "cnt_is_anonymous_call");
          final int _cursorIndexOfFavoriteChangeDate = l.a.a.a.h.j_2.a(_cursor, "cnt_favorite_change_date");
          final int _cursorIndexOfSortPosition = l.a.a.a.h.j_2.a(_cursor, "unread");
          final int _cursorIndexOfDateIndex = l.a.a.a.h.j_2.a(_cursor, "date_index");
          final ChatConversation _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            final String _tmpContactJid;
            _tmpContactJid = _cursor.getString(_cursorIndexOfContactJid);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            final long _tmpTimeCreated;
            _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final JSONObject _tmpAttributes;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAttributes);
            _tmpAttributes = jsonConverter.parseJsonObject(_tmp);
            final String _tmpParticipants;
            _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
            final String _tmpExtraParticipant;
            _tmpExtraParticipant = _cursor.getString(_cursorIndexOfExtraParticipant);
            final boolean _tmpIsMuted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_1 != 0;
            final String _tmpCustomName;
            _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
            final long _tmpTimeModified;
            _tmpTimeModified = _cursor.getLong(_cursorIndexOfTimeModified);
            final String _tmpLastMessageText;
            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
            final ChatMessage _tmpLastMessage_1;
            // The joined message is absent only when all of its columns are null.
            if (_cursor.isNull(_cursorIndexOfCustomName_1) && _cursor.isNull(_cursorIndexOfId_1)
                && _cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfCategory)
                && _cursor.isNull(_cursorIndexOfCounterpartId) && _cursor.isNull(_cursorIndexOfTrueCounterpartId)
                && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfTimestamp)
                && _cursor.isNull(_cursorIndexOfEncryption) && _cursor.isNull(_cursorIndexOfState)
                && _cursor.isNull(_cursorIndexOfType_1) && _cursor.isNull(_cursorIndexOfFileName)
                && _cursor.isNull(_cursorIndexOfFilePath) && _cursor.isNull(_cursorIndexOfCallDuration)
                && _cursor.isNull(_cursorIndexOfExtraData) && _cursor.isNull(_cursorIndexOfIsEdited)
                && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfTimeEdited)) {
              _tmpLastMessage_1 = null;
            } else {
              final String _tmpLastMessage_id;
              _tmpLastMessage_id = _cursor.getString(_cursorIndexOfId_1);
              final String _tmpLastMessage_conversationId;
              _tmpLastMessage_conversationId = _cursor.getString(_cursorIndexOfConversationId);
              final int _tmpLastMessage_category;
              _tmpLastMessage_category = _cursor.getInt(_cursorIndexOfCategory);
              final String _tmpLastMessage_counterpartId;
              _tmpLastMessage_counterpartId = _cursor.getString(_cursorIndexOfCounterpartId);
              final String _tmpLastMessage_trueCounterpartId;
              _tmpLastMessage_trueCounterpartId = _cursor.getString(_cursorIndexOfTrueCounterpartId);
              final String _tmpLastMessage_text;
              _tmpLastMessage_text = _cursor.getString(_cursorIndexOfText);
              final long _tmpLastMessage_timestamp;
              _tmpLastMessage_timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
              final int _tmpLastMessage_encryption;
              _tmpLastMessage_encryption = _cursor.getInt(_cursorIndexOfEncryption);
              final int _tmpLastMessage_state;
              _tmpLastMessage_state = _cursor.getInt(_cursorIndexOfState);
              final int _tmpLastMessage_type;
              _tmpLastMessage_type = _cursor.getInt(_cursorIndexOfType_1);
              final String _tmpLastMessage_fileName;
              _tmpLastMessage_fileName = _cursor.getString(_cursorIndexOfFileName);
              final String _tmpLastMessage_filePath;
              _tmpLastMessage_filePath = _cursor.getString(_cursorIndexOfFilePath);
              final long _tmpLastMessage_callDuration;
              _tmpLastMessage_callDuration = _cursor.getLong(_cursorIndexOfCallDuration);
              final String _tmpLastMessage_extraData;
              _tmpLastMessage_extraData = _cursor.getString(_cursorIndexOfExtraData);
              final boolean _tmpLastMessage_isEdited;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsEdited);
              _tmpLastMessage_isEdited = _tmp_2 != 0;
              final boolean _tmpLastMessage_isDeleted;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
              _tmpLastMessage_isDeleted = _tmp_3 != 0;
              final long _tmpLastMessage_timeEdited;
              _tmpLastMessage_timeEdited = _cursor.getLong(_cursorIndexOfTimeEdited);
              _tmpLastMessage_1 = new ChatMessage(_tmpLastMessage_id,_tmpLastMessage_conversationId,_tmpLastMessage_category,_tmpLastMessage_counterpartId,_tmpLastMessage_trueCounterpartId,_tmpLastMessage_text,_tmpLastMessage_timestamp,_tmpLastMessage_encryption,_tmpLastMessage_state,_tmpLastMessage_type,_tmpLastMessage_fileName,_tmpLastMessage_filePath,_tmpLastMessage_callDuration,_tmpLastMessage_extraData,_tmpLastMessage_isEdited,_tmpLastMessage_isDeleted,_tmpLastMessage_timeEdited,null);
              _tmpLastMessage_1.customName = _cursor.getString(_cursorIndexOfCustomName_1);
            }
            final Contact _tmpContact_1;
            // The joined contact is absent only when all of its columns are null.
            if (_cursor.isNull(_cursorIndexOfAccountId_1) && _cursor.isNull(_cursorIndexOfName_1)
                && _cursor.isNull(_cursorIndexOfJid) && _cursor.isNull(_cursorIndexOfOptions)
                && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfKey)
                && _cursor.isNull(_cursorIndexOfAvatarId) && _cursor.isNull(_cursorIndexOfGroupsJson)
                && _cursor.isNull(_cursorIndexOfIsFavorite) && _cursor.isNull(_cursorIndexOfIsAnonymousCall)
                && _cursor.isNull(_cursorIndexOfFavoriteChangeDate)) {
              _tmpContact_1 = null;
            } else {
              final String _tmpContact_accountId;
              _tmpContact_accountId = _cursor.getString(_cursorIndexOfAccountId_1);
              final String _tmpContact_name;
              _tmpContact_name = _cursor.getString(_cursorIndexOfName_1);
              final Jid _tmpContact_jid;
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfJid);
              _tmpContact_jid = jidConverter.parseJid(_tmp_4);
              final int _tmpContact_options;
              _tmpContact_options = _cursor.getInt(_cursorIndexOfOptions);
              final Contact.Status _tmpContact_status;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfStatus);
              _tmpContact_status = statusConverter.stateFromOrdinal(_tmp_5);
              final JSONObject _tmpContact_key;
              final String _tmp_6;
              _tmp_6 = _cursor.getString(_cursorIndexOfKey);
              _tmpContact_key = jsonConverter.parseJsonObject(_tmp_6);
              final String _tmpContact_avatarId;
              _tmpContact_avatarId = _cursor.getString(_cursorIndexOfAvatarId);
              final JSONArray _tmpContact_groups;
              final String _tmp_7;
              _tmp_7 = _cursor.getString(_cursorIndexOfGroupsJson);
              _tmpContact_groups = jsonArrayConverter.parseJsonArray(_tmp_7);
              final boolean _tmpContact_isFavorite;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfIsFavorite);
              _tmpContact_isFavorite = _tmp_8 != 0;
              final boolean _tmpContact_isAnonymousCall;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsAnonymousCall);
              _tmpContact_isAnonymousCall = _tmp_9 != 0;
              final long _tmpContact_favoriteChangeDate;
              _tmpContact_favoriteChangeDate = _cursor.getLong(_cursorIndexOfFavoriteChangeDate);
              _tmpContact_1 = new Contact(_tmpContact_accountId,_tmpContact_name,_tmpContact_jid,_tmpContact_options,_tmpContact_status,_tmpContact_key,_tmpContact_avatarId,_tmpContact_groups,_tmpContact_isFavorite,_tmpContact_isAnonymousCall,_tmpContact_favoriteChangeDate);
            }
            _result = new ChatConversation(_tmpId,_tmpName,_tmpAccountId,_tmpContactJid,_tmpUnreadCount,_tmpTimeCreated,_tmpType,_tmpAttributes,_tmpParticipants,_tmpExtraParticipant,_tmpIsMuted,_tmpCustomName,_tmpTimeModified,_tmpLastMessageText);
            final int _tmpSortPosition;
            _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
            _cursor.getLong(_cursorIndexOfDateIndex);
            _result.sortPosition = _tmpSortPosition;
            _result.lastMessage = _tmpLastMessage_1;
            _result.contact = _tmpContact_1;
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.a);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public void removeUnbookmarkedConversations(final Account account,
      final List<? extends XmlElement> chats, final List<? extends Conference> conferences) {
    __db.c();
    try {
      super.removeUnbookmarkedConversations(account, chats, conferences);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public io.reactivex.Flowable<Conversation> observeConversation(final String conversationId) {
    final String _sql = "SELECT * FROM conversations WHERE conversations.id=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, conversationId);
    }
    return m.w.l_2.a(__db, false, new String[]{"conversations"},
        new Callable<Conversation>() {
      @Override
      public Conversation call() throws Exception {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
          final int _cursorIndexOfName = l.a.a.a.h.j_2.a(_cursor, "name");
          final int _cursorIndexOfAccountId = l.a.a.a.h.j_2.a(_cursor, "account_id");
          final int _cursorIndexOfContactJid = l.a.a.a.h.j_2.a(_cursor, "contact");
          final int _cursorIndexOfUnreadCount = l.a.a.a.h.j_2.a(_cursor, "status");
          final int _cursorIndexOfTimeCreated = l.a.a.a.h.j_2.a(_cursor, "created");
          final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "mode");
          final int _cursorIndexOfAttributes = l.a.a.a.h.j_2.a(_cursor, "attributes");
          final int _cursorIndexOfParticipants = l.a.a.a.h.j_2.a(_cursor, "muc_title");
          final int _cursorIndexOfExtraParticipant = l.a.a.a.h.j_2.a(_cursor, "muc_owner");
          final int _cursorIndexOfIsMuted = l.a.a.a.h.j_2.a(_cursor, "is_hidden");
          final int _cursorIndexOfCustomName = l.a.a.a.h.j_2.a(_cursor, "muc_subject");
          final int _cursorIndexOfTimeModified = l.a.a.a.h.j_2.a(_cursor, "updated");
          final int _cursorIndexOfLastMessageText = l.a.a.a.h.j_2.a(_cursor, "draft");
          final Conversation _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            final String _tmpContactJid;
            _tmpContactJid = _cursor.getString(_cursorIndexOfContactJid);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            final long _tmpTimeCreated;
            _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final JSONObject _tmpAttributes;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAttributes);
            _tmpAttributes = jsonConverter.parseJsonObject(_tmp);
            final String _tmpParticipants;
            _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
            final String _tmpExtraParticipant;
            _tmpExtraParticipant = _cursor.getString(_cursorIndexOfExtraParticipant);
            final boolean _tmpIsMuted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp_1 != 0;
            final String _tmpCustomName;
            _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
            final long _tmpTimeModified;
            _tmpTimeModified = _cursor.getLong(_cursorIndexOfTimeModified);
            final String _tmpLastMessageText;
            _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
            _result = new Conversation(_tmpId,_tmpName,_tmpAccountId,_tmpContactJid,_tmpUnreadCount,_tmpTimeCreated,_tmpType,_tmpAttributes,_tmpParticipants,_tmpExtraParticipant,_tmpIsMuted,_tmpCustomName,_tmpTimeModified,_tmpLastMessageText);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public Conversation getOrCreateConversation(final String ownJid, final String contactJid,
      final String contactName, final boolean isMuc) {
    __db.c();
    try {
      final Conversation _result = super.getOrCreateConversation(ownJid, contactJid, contactName, isMuc);
      __db.m();
      return _result;
    } finally {
      __db.e();
    }
  }

  @Override
  public io.reactivex.Completable removeConversation(final String conversationId, final String lastMessageText) {
    return io.reactivex.Completable.fromCallable(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        final m.y.a.f _stmt = __preparedStmtOfRemoveConversation.a();
        int _argIndex = 1;
        if (lastMessageText == null) {
          _stmt.a(_argIndex);
        } else {
          _stmt.a(_argIndex, lastMessageText);
        }
        _argIndex = 2;
        if (conversationId == null) {
          _stmt.a(_argIndex);
        } else {
          _stmt.a(_argIndex, conversationId);
        }
        __db.c();
        try {
          _stmt.B();
          __db.m();
          return null;
        } finally {
          __db.e();
          __preparedStmtOfRemoveConversation.a(_stmt);
        }
      }
    });
  }

  @Override
  public List<Conversation> getConversationsByAccount(final String accountId) {
    final String _sql = "SELECT * FROM conversations WHERE account_id=? AND mode=1";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountId);
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
      final int _cursorIndexOfName = l.a.a.a.h.j_2.a(_cursor, "name");
      final int _cursorIndexOfAccountId = l.a.a.a.h.j_2.a(_cursor, "account_id");
      final int _cursorIndexOfContactJid = l.a.a.a.h.j_2.a(_cursor, "contact");
      final int _cursorIndexOfUnreadCount = l.a.a.a.h.j_2.a(_cursor, "status");
      final int _cursorIndexOfTimeCreated = l.a.a.a.h.j_2.a(_cursor, "created");
      final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "mode");
      final int _cursorIndexOfAttributes = l.a.a.a.h.j_2.a(_cursor, "attributes");
      final int _cursorIndexOfParticipants = l.a.a.a.h.j_2.a(_cursor, "muc_title");
      final int _cursorIndexOfExtraParticipant = l.a.a.a.h.j_2.a(_cursor, "muc_owner");
      final int _cursorIndexOfIsMuted = l.a.a.a.h.j_2.a(_cursor, "is_hidden");
      final int _cursorIndexOfCustomName = l.a.a.a.h.j_2.a(_cursor, "muc_subject");
      final int _cursorIndexOfTimeModified = l.a.a.a.h.j_2.a(_cursor, "updated");
      final int _cursorIndexOfLastMessageText = l.a.a.a.h.j_2.a(_cursor, "draft");
      final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Conversation _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        final String _tmpContactJid;
        _tmpContactJid = _cursor.getString(_cursorIndexOfContactJid);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final JSONObject _tmpAttributes;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAttributes);
        _tmpAttributes = jsonConverter.parseJsonObject(_tmp);
        final String _tmpParticipants;
        _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
        final String _tmpExtraParticipant;
        _tmpExtraParticipant = _cursor.getString(_cursorIndexOfExtraParticipant);
        final boolean _tmpIsMuted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_1 != 0;
        final String _tmpCustomName;
        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
        final long _tmpTimeModified;
        _tmpTimeModified = _cursor.getLong(_cursorIndexOfTimeModified);
        final String _tmpLastMessageText;
        _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
        _item = new Conversation(_tmpId,_tmpName,_tmpAccountId,_tmpContactJid,_tmpUnreadCount,_tmpTimeCreated,_tmpType,_tmpAttributes,_tmpParticipants,_tmpExtraParticipant,_tmpIsMuted,_tmpCustomName,_tmpTimeModified,_tmpLastMessageText);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public Conversation loadConversation(final String accountId, final String contactJid) {
    final String _sql = "SELECT * FROM conversations WHERE account_id=? AND contact=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 2);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountId);
    }
    _argIndex = 2;
    if (contactJid == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, contactJid);
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
      final int _cursorIndexOfName = l.a.a.a.h.j_2.a(_cursor, "name");
      final int _cursorIndexOfAccountId = l.a.a.a.h.j_2.a(_cursor, "account_id");
      final int _cursorIndexOfContactJid = l.a.a.a.h.j_2.a(_cursor, "contact");
      final int _cursorIndexOfUnreadCount = l.a.a.a.h.j_2.a(_cursor, "status");
      final int _cursorIndexOfTimeCreated = l.a.a.a.h.j_2.a(_cursor, "created");
      final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "mode");
      final int _cursorIndexOfAttributes = l.a.a.a.h.j_2.a(_cursor, "attributes");
      final int _cursorIndexOfParticipants = l.a.a.a.h.j_2.a(_cursor, "muc_title");
      final int _cursorIndexOfExtraParticipant = l.a.a.a.h.j_2.a(_cursor, "muc_owner");
      final int _cursorIndexOfIsMuted = l.a.a.a.h.j_2.a(_cursor, "is_hidden");
      final int _cursorIndexOfCustomName = l.a.a.a.h.j_2.a(_cursor, "muc_subject");
      final int _cursorIndexOfTimeModified = l.a.a.a.h.j_2.a(_cursor, "updated");
      final int _cursorIndexOfLastMessageText = l.a.a.a.h.j_2.a(_cursor, "draft");
      final Conversation _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        final String _tmpContactJid;
        _tmpContactJid = _cursor.getString(_cursorIndexOfContactJid);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final JSONObject _tmpAttributes;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAttributes);
        _tmpAttributes = jsonConverter.parseJsonObject(_tmp);
        final String _tmpParticipants;
        _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
        final String _tmpExtraParticipant;
        _tmpExtraParticipant = _cursor.getString(_cursorIndexOfExtraParticipant);
        final boolean _tmpIsMuted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_1 != 0;
        final String _tmpCustomName;
        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
        final long _tmpTimeModified;
        _tmpTimeModified = _cursor.getLong(_cursorIndexOfTimeModified);
        final String _tmpLastMessageText;
        _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
        _result = new Conversation(_tmpId,_tmpName,_tmpAccountId,_tmpContactJid,_tmpUnreadCount,_tmpTimeCreated,_tmpType,_tmpAttributes,_tmpParticipants,_tmpExtraParticipant,_tmpIsMuted,_tmpCustomName,_tmpTimeModified,_tmpLastMessageText);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public List<Conversation> getConversations(final String accountId) {
    final String _sql = "SELECT * FROM conversations WHERE account_id=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountId);
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
      final int _cursorIndexOfName = l.a.a.a.h.j_2.a(_cursor, "name");
      final int _cursorIndexOfAccountId = l.a.a.a.h.j_2.a(_cursor, "account_id");
      final int _cursorIndexOfContactJid = l.a.a.a.h.j_2.a(_cursor, "contact");
      final int _cursorIndexOfUnreadCount = l.a.a.a.h.j_2.a(_cursor, "status");
      final int _cursorIndexOfTimeCreated = l.a.a.a.h.j_2.a(_cursor, "created");
      final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "mode");
      final int _cursorIndexOfAttributes = l.a.a.a.h.j_2.a(_cursor, "attributes");
      final int _cursorIndexOfParticipants = l.a.a.a.h.j_2.a(_cursor, "muc_title");
      final int _cursorIndexOfExtraParticipant = l.a.a.a.h.j_2.a(_cursor, "muc_owner");
      final int _cursorIndexOfIsMuted = l.a.a.a.h.j_2.a(_cursor, "is_hidden");
      final int _cursorIndexOfCustomName = l.a.a.a.h.j_2.a(_cursor, "muc_subject");
      final int _cursorIndexOfTimeModified = l.a.a.a.h.j_2.a(_cursor, "updated");
      final int _cursorIndexOfLastMessageText = l.a.a.a.h.j_2.a(_cursor, "draft");
      final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Conversation _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        final String _tmpContactJid;
        _tmpContactJid = _cursor.getString(_cursorIndexOfContactJid);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final JSONObject _tmpAttributes;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAttributes);
        _tmpAttributes = jsonConverter.parseJsonObject(_tmp);
        final String _tmpParticipants;
        _tmpParticipants = _cursor.getString(_cursorIndexOfParticipants);
        final String _tmpExtraParticipant;
        _tmpExtraParticipant = _cursor.getString(_cursorIndexOfExtraParticipant);
        final boolean _tmpIsMuted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_1 != 0;
        final String _tmpCustomName;
        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
        final long _tmpTimeModified;
        _tmpTimeModified = _cursor.getLong(_cursorIndexOfTimeModified);
        final String _tmpLastMessageText;
        _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
        _item = new Conversation(_tmpId,_tmpName,_tmpAccountId,_tmpContactJid,_tmpUnreadCount,_tmpTimeCreated,_tmpType,_tmpAttributes,_tmpParticipants,_tmpExtraParticipant,_tmpIsMuted,_tmpCustomName,_tmpTimeModified,_tmpLastMessageText);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public io.reactivex.Flowable<List<ChatConversation>> loadConversationSummary(final String accountId) {
    final String _sql = "SELECT conversations.*, contacts1.name AS msg_sender, messages.id AS msg_id,messages.conversation_id AS msg_conversation_id,messages.category AS msg_category,messages.counterpart AS msg_counterpart,messages.true_counterpart AS msg_true_counterpart,messages.body AS msg_body,messages.time_sent AS msg_time_sent,messages.encryption AS msg_encryption,messages.status AS msg_status,messages.type AS msg_type,messages.file_name AS msg_file_name,messages.file_path AS msg_file_path,messages.call_duration AS msg_call_duration,messages.extra_data AS msg_extra_data,messages.edited AS msg_edited,messages.deleted AS msg_deleted,messages.time_edited AS msg_time_edited, contacts.account_id AS cnt_account_id,contacts.name AS cnt_name,contacts.jid AS cnt_jid,contacts.options AS cnt_options,contacts.status AS cnt_status,contacts.key AS cnt_key,contacts.avatar AS cnt_avatar,contacts.groups AS cnt_groups,contacts.is_favorite AS cnt_is_favorite,contacts.is_anonymous_call AS cnt_is_anonymous_call,contacts.favorite_change_date AS cnt_favorite_change_date, COUNT(tmp1.id) AS unread, IFNULL(messages.time_sent,conversations.created) AS date_index FROM conversations LEFT JOIN messages AS messages ON messages.conversation_id=conversations.id AND messages.time_sent = (SELECT tmp.time_sent FROM messages AS tmp WHERE tmp.conversation_id=conversations.id ORDER BY tmp.time_sent DESC) LEFT JOIN contacts AS contacts ON contacts.account_id=conversations.account_id AND contacts.jid=conversations.contact LEFT JOIN contacts AS contacts1 ON contacts1.account_id=conversations.account_id AND contacts1.jid=messages.true_counterpart LEFT JOIN messages AS tmp1 ON tmp1.conversation_id=conversations.id AND tmp1.category=0 AND tmp1.status=10 WHERE conversations.account_id=? AND (msg_id IS NOT NULL OR conversations.mode=1) GROUP BY conversations.id ORDER BY date_index DESC";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    if (accountId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, accountId);
    }
    return m.w.l_2.a(__db, false, new String[]{"conversations","messages","contacts"}, new ConversationCallable(this, _statement));
  }

  @Override
  public io.reactivex.Flowable<List<ChatConversation>> searchConversationsByName(final String accountId, final String searchTerm) {
    final String _sql = "SELECT conversations.*, contacts1.name AS msg_sender, messages.id AS msg_id,messages.conversation_id AS msg_conversation_id,messages.category AS msg_category,messages.counterpart AS msg_counterpart,messages.true_counterpart AS msg_true_counterpart,messages.body AS msg_body,messages.time_sent AS msg_time_sent,messages.encryption AS msg_encryption,messages.status AS msg_status,messages.type AS msg_type,messages.file_name AS msg_file_name,messages.file_path AS msg_file_path,messages.call_duration AS msg_call_duration,messages.extra_data AS msg_extra_data,messages.edited AS msg_edited,messages.deleted AS msg_deleted,messages.time_edited AS msg_time_edited, contacts.account_id AS cnt_account_id,contacts.name AS cnt_name,contacts.jid AS cnt_jid,contacts.options AS cnt_options,contacts.status AS cnt_status,contacts.key AS cnt_key,contacts.avatar AS cnt_avatar,contacts.groups AS cnt_groups,contacts.is_favorite AS cnt_is_favorite,contacts.is_anonymous_call AS cnt_is_anonymous_call,contacts.favorite_change_date AS cnt_favorite_change_date, COUNT(tmp1.id) AS unread, IFNULL(messages.time_sent,conversations.created) AS date_index FROM conversations LEFT JOIN messages AS messages ON messages.conversation_id=conversations.id AND messages.time_sent = (SELECT tmp.time_sent FROM messages AS tmp WHERE tmp.conversation_id=conversations.id ORDER BY tmp.time_sent DESC) LEFT JOIN contacts AS contacts ON contacts.account_id=conversations.account_id AND contacts.jid=conversations.contact LEFT JOIN contacts AS contacts1 ON contacts1.account_id=conversations.account_id AND contacts1.jid=messages.true_counterpart LEFT JOIN messages AS tmp1 ON tmp1.conversation_id=conversations.id AND tmp1.category=0 AND tmp1.status=10 WHERE conversations.account_id=? AND (cnt_name LIKE ? OR conversations.muc_subject LIKE ?) AND (msg_id IS NOT NULL OR conversations.mode=1) AND conversations.is_hidden=0 GROUP BY conversations.id ORDER BY date_index DESC";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 3);
    if (accountId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, accountId);
    }
    if (searchTerm == null) {
      _statement.a(2);
    } else {
      _statement.a(2, searchTerm);
    }
    if (searchTerm == null) {
      _statement.a(3);
    } else {
      _statement.a(3, searchTerm);
    }
    return m.w.l_2.a(__db, false, new String[]{"conversations","messages","contacts"}, new ConversationListLoader(this, _statement));
  }

  @Override
  public io.reactivex.Flowable<List<ChatConversation>> searchConversationsByMessage(final String accountId, final String searchTerm) {
    final String _sql = "SELECT conversations.*, contacts1.name AS msg_sender, messages.id AS msg_id,messages.conversation_id AS msg_conversation_id,messages.category AS msg_category,messages.counterpart AS msg_counterpart,messages.true_counterpart AS msg_true_counterpart,messages.body AS msg_body,messages.time_sent AS msg_time_sent,messages.encryption AS msg_encryption,messages.status AS msg_status,messages.type AS msg_type,messages.file_name AS msg_file_name,messages.file_path AS msg_file_path,messages.call_duration AS msg_call_duration,messages.extra_data AS msg_extra_data,messages.edited AS msg_edited,messages.deleted AS msg_deleted,messages.time_edited AS msg_time_edited, contacts.account_id AS cnt_account_id,contacts.name AS cnt_name,contacts.jid AS cnt_jid,contacts.options AS cnt_options,contacts.status AS cnt_status,contacts.key AS cnt_key,contacts.avatar AS cnt_avatar,contacts.groups AS cnt_groups,contacts.is_favorite AS cnt_is_favorite,contacts.is_anonymous_call AS cnt_is_anonymous_call,contacts.favorite_change_date AS cnt_favorite_change_date, COUNT(tmp1.id) AS unread, IFNULL(messages.time_sent,conversations.created) AS date_index FROM conversations LEFT JOIN messages AS messages ON messages.conversation_id=conversations.id AND messages.time_sent = (SELECT tmp.time_sent FROM messages AS tmp WHERE tmp.conversation_id=conversations.id AND tmp.body LIKE ? ORDER BY tmp.time_sent DESC)LEFT JOIN contacts AS contacts ON contacts.account_id=conversations.account_id AND contacts.jid=conversations.contact LEFT JOIN contacts AS contacts1 ON contacts1.account_id=conversations.account_id AND contacts1.jid=messages.true_counterpart LEFT JOIN messages AS tmp1 ON tmp1.conversation_id=conversations.id AND tmp1.category=0 AND tmp1.status=10 WHERE conversations.account_id=? AND (msg_id IS NOT NULL OR conversations.mode=1) AND conversations.is_hidden=0 AND msg_id IS NOT NULL GROUP BY conversations.id ORDER BY date_index DESC";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 2);
    if (searchTerm == null) {
      _statement.a(1);
    } else {
      _statement.a(1, searchTerm);
    }
    if (accountId == null) {
      _statement.a(2);
    } else {
      _statement.a(2, accountId);
    }
    return m.w.l_2.a(__db, false, new String[]{"conversations","messages","contacts"}, new ConversationLoader(this, _statement));
  }

  @Override
  public void addConversation(final Conversation conversation) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfConversation.a(conversation);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public io.reactivex.Flowable<ChatConversation> observeChatConversation(final String conversationId) {
    final String _sql = "SELECT * FROM conversations WHERE id=?";
    final m.w.j_2 _statement = m.w.j_2.a(_sql, 1);
    if (conversationId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, conversationId);
    }
    return m.w.l_2.a(__db, false, new String[]{"conversations"}, new Callable<ChatConversation>() {
      @Override
      public ChatConversation call() throws Exception {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? __readChatConversation(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public int hasOrphanedConversations(final String accountId, final List<String> jids) {
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT COUNT(id) FROM conversations WHERE account_id=? AND contact NOT IN (");
    final int _inputSize = jids.size();
    m.w.r.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND mode=1");
    final m.w.j_2 _statement = m.w.j_2.a(_stringBuilder.toString(), 1 + _inputSize);
    __bindAccountAndJids(_statement, accountId, jids);
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public void removeOrphanedConversations(final String accountId, final List<String> jids) {
    __db.b();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM conversations WHERE account_id=? AND contact NOT IN (");
    final int _inputSize = jids.size();
    m.w.r.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND mode=1");
    final m.y.a.f _stmt = __db.a(_stringBuilder.toString());
    if (accountId == null) {
      _stmt.a(1);
    } else {
      _stmt.a(1, accountId);
    }
    int _argIndex = 2;
    for (String _item : jids) {
      if (_item == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
    }
  }

  private static void __bindAccountAndJids(final m.w.j_2 _statement, final String accountId, final List<String> jids) {
    if (accountId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, accountId);
    }
    int _argIndex = 2;
    for (String _item : jids) {
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex++;
    }
  }

  /** A conversations row as ChatConversation (the columns of "SELECT conversations.*"). */
  private ChatConversation __readChatConversation(final Cursor _cursor) {
    return new ChatConversation(
        _cursor.getString(l.a.a.a.h.j_2.a(_cursor, "id")),
        _cursor.getString(l.a.a.a.h.j_2.a(_cursor, "name")),
        _cursor.getString(l.a.a.a.h.j_2.a(_cursor, "account_id")),
        _cursor.getString(l.a.a.a.h.j_2.a(_cursor, "contact")),
        _cursor.getInt(l.a.a.a.h.j_2.a(_cursor, "status")),
        _cursor.getLong(l.a.a.a.h.j_2.a(_cursor, "created")),
        _cursor.getInt(l.a.a.a.h.j_2.a(_cursor, "mode")),
        jsonConverter.parseJsonObject(_cursor.getString(l.a.a.a.h.j_2.a(_cursor, "attributes"))),
        _cursor.getString(l.a.a.a.h.j_2.a(_cursor, "muc_title")),
        _cursor.getString(l.a.a.a.h.j_2.a(_cursor, "muc_owner")),
        _cursor.getInt(l.a.a.a.h.j_2.a(_cursor, "is_hidden")) != 0,
        _cursor.getString(l.a.a.a.h.j_2.a(_cursor, "muc_subject")),
        _cursor.getLong(l.a.a.a.h.j_2.a(_cursor, "updated")),
        _cursor.getString(l.a.a.a.h.j_2.a(_cursor, "draft")));
  }
}
