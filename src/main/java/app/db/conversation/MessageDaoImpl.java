package app.db.conversation;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import chat.message.model.BaseMessage;
import chat.message.model.ChatMessage;
import chat.message.model.LinkPreview;
import d.a.a.a.l0.g.i.DateFormats;

import app.xmpp.editing.MessageSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.annotation.processing.Generated;

import m.w.b;
import m.w.c;
import m.w.h;
import m.w.j_2;
import m.w.l_2;
import m.w.n_2;
import m.y.a.f;

import io.reactivex.Single;

@Generated("androidx.room.RoomProcessor")
public final class MessageDaoImpl extends MessageDao {
  public final h __db;

  public final c<BaseMessage> __insertionAdapterOfChatMessage;

  public final b<BaseMessage> __deletionAdapterOfChatMessage;

  public final b<BaseMessage> __updateAdapterOfChatMessage;

  public final n_2 __preparedStmtOfUpdateEdited;

  public final n_2 __preparedStmtOfResetStatusPending;

  public final n_2 __preparedStmtOfResetStatus;

  public final n_2 __preparedStmtOfDeleteByConversation;

  public final DateFormats __dateFormats = new DateFormats();

  public MessageDaoImpl(h __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new c<BaseMessage>(__db) {
      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `messages` (`id`,`conversation_id`,`category`,`counterpart`,`true_counterpart`,`body`,`time_sent`,`encryption`,`status`,`type`,`file_name`,`file_path`,`call_duration`,`extra_data`,`edited`,`deleted`,`time_edited`,`quoted_msg_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, BaseMessage value) {
        if (value.uuid == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.uuid);
        }
        if (value.conversationId == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.conversationId);
        }
        stmt.a(3, value.direction);
        if (value.counterpart == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.counterpart);
        }
        if (value.displayName == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.displayName);
        }
        if (value.text == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.text);
        }
        stmt.a(7, value.timestamp);
        stmt.a(8, value.deleteFlags);
        stmt.a(9, value.status);
        stmt.a(10, value.mediaType);
        if (value.mediaUrl == null) {
          stmt.a(11);
        } else {
          stmt.a(11, value.mediaUrl);
        }
        if (value.mediaPath == null) {
          stmt.a(12);
        } else {
          stmt.a(12, value.mediaPath);
        }
        stmt.a(13, value.durationSeconds);
        if (value.mediaKey == null) {
          stmt.a(14);
        } else {
          stmt.a(14, value.mediaKey);
        }
        stmt.a(15, value.textEdited ? 1L : 0L);
        stmt.a(16, value.remoteDeleted ? 1L : 0L);
        stmt.a(17, value.editTime);
        if (value.replyToId == null) {
          stmt.a(18);
        } else {
          stmt.a(18, value.replyToId);
        }
      }
    };
    // Used by the delete methods.
    this.__deletionAdapterOfChatMessage = new b<BaseMessage>(__db) {
      @Override
      public String c() {
        return "DELETE FROM `messages` WHERE `id` = ? AND `conversation_id` = ?";
      }

      @Override
      public void a(f stmt, BaseMessage value) {
        if (value.uuid == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.uuid);
        }
        if (value.conversationId == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.conversationId);
        }
      }
    };
    this.__updateAdapterOfChatMessage = new b<BaseMessage>(__db) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `messages` SET `id` = ?,`conversation_id` = ?,`category` = ?,`counterpart` = ?,`true_counterpart` = ?,`body` = ?,`time_sent` = ?,`encryption` = ?,`status` = ?,`type` = ?,`file_name` = ?,`file_path` = ?,`call_duration` = ?,`extra_data` = ?,`edited` = ?,`deleted` = ?,`time_edited` = ?,`quoted_msg_id` = ? WHERE `id` = ? AND `conversation_id` = ?";
      }

      @Override
      public void a(f stmt, BaseMessage value) {
        if (value.uuid == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.uuid);
        }
        if (value.conversationId == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.conversationId);
        }
        stmt.a(3, value.direction);
        if (value.counterpart == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.counterpart);
        }
        if (value.displayName == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.displayName);
        }
        if (value.text == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.text);
        }
        stmt.a(7, value.timestamp);
        stmt.a(8, value.deleteFlags);
        stmt.a(9, value.status);
        stmt.a(10, value.mediaType);
        if (value.mediaUrl == null) {
          stmt.a(11);
        } else {
          stmt.a(11, value.mediaUrl);
        }
        if (value.mediaPath == null) {
          stmt.a(12);
        } else {
          stmt.a(12, value.mediaPath);
        }
        stmt.a(13, value.durationSeconds);
        if (value.mediaKey == null) {
          stmt.a(14);
        } else {
          stmt.a(14, value.mediaKey);
        }
        stmt.a(15, value.textEdited ? 1L : 0L);
        stmt.a(16, value.remoteDeleted ? 1L : 0L);
        stmt.a(17, value.editTime);
        if (value.replyToId == null) {
          stmt.a(18);
        } else {
          stmt.a(18, value.replyToId);
        }
        if (value.uuid == null) {
          stmt.a(19);
        } else {
          stmt.a(19, value.uuid);
        }
        if (value.conversationId == null) {
          stmt.a(20);
        } else {
          stmt.a(20, value.conversationId);
        }
      }
    };
    this.__preparedStmtOfUpdateEdited = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE messages SET edited=1, body=?, time_edited=? WHERE id=? AND conversation_id IN (SELECT id FROM conversations WHERE account_id=?) AND deleted=0";
        return _query;
      }
    };
    // Built but not kept; no method here uses it.
    new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE messages SET deleted=1, body=NULL WHERE id=? AND conversation_id IN (SELECT id FROM conversations WHERE account_id=?)";
        return _query;
      }
    };
    this.__preparedStmtOfResetStatusPending = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE messages SET status=11 WHERE conversation_id=? AND category=0 AND status=10 AND time_sent<=?";
        return _query;
      }
    };
    this.__preparedStmtOfResetStatus = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE messages SET status=0 WHERE conversation_id=? AND category=0 AND status=11 AND time_sent<=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByConversation = new n_2(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM messages WHERE conversation_id=?";
        return _query;
      }
    };
  }

  @Override
  public io.reactivex.Completable updateMessage(final BaseMessage msg) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        __db.c();
        try {
          __updateAdapterOfChatMessage.a(msg);
          __db.m();
          return null;
        } finally {
          __db.e();
        }
      }
    });
  }

  @Override
  public void updateMessageEdits(String accountId, Collection<? extends MessageSnapshot> msgs) {
    __db.c();
    try {
      // the sync's edits are of the account's messages: the account-scoped statement, not the conversation's
      for (MessageSnapshot edit : msgs) {
        updateEdited(__preparedStmtOfUpdateEdited.c(), accountId, edit.id, edit.body, edit.timestamp.getTime());
      }
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void resetStatus(String jid, long timestamp) {
    __db.b();
    final f _stmt = __preparedStmtOfResetStatus.a();
    if (jid == null) {
      _stmt.a(1);
    } else {
      _stmt.a(1, jid);
    }
    _stmt.a(2, timestamp);
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
      // hand the shared statement back for reuse
      if (_stmt == __preparedStmtOfResetStatus.c) {
        __preparedStmtOfResetStatus.a.set(false);
      }
    }
  }

  @Override
  public void updateStatus(String jid, long timestamp, Integer[] status) {
    __db.b();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("UPDATE messages SET status=8 WHERE conversation_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND category=0 AND status IN (");
    final int _inputSize = status.length;
    m.w.r.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" AND time_sent<=");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final f _stmt = __db.a(_sql);
    int _argIndex = 1;
    if (jid == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, jid);
    }
    _argIndex = 2;
    for (Integer _item : status) {
      if (_item == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 2 + _inputSize;
    _stmt.a(_argIndex, timestamp);
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public io.reactivex.Completable saveMessage(final BaseMessage msg) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        __db.c();
        try {
          __insertionAdapterOfChatMessage.a(msg);
          __db.m();
          return null;
        } finally {
          __db.e();
        }
      }
    });
  }

  @Override
  public io.reactivex.Completable saveMessages(final List<? extends BaseMessage> msgs) {
    return io.reactivex.Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        __db.c();
        try {
          __updateAdapterOfChatMessage.a(msgs);
          __db.m();
          return null;
        } finally {
          __db.e();
        }
      }
    });
  }

  @Override
  public io.reactivex.Flowable<Integer> countUnread(final String accountId) {
    final String _sql = "SELECT COUNT(messages.id) FROM messages INNER JOIN conversations ON messages.conversation_id=conversations.id WHERE conversations.account_id=? AND messages.status=10";
    final j_2 _statement = j_2.a(_sql, 1);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountId);
    }
    return l_2.a(__db, false, new String[]{"messages","conversations"}, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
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
  public Single<Integer> countMessagesSince(final String jid, final long timestamp) {
    final String _sql = "SELECT count(messages.id) FROM messages WHERE conversation_id=? AND time_sent>?";
    final j_2 _statement = j_2.a(_sql, 2);
    int _argIndex = 1;
    if (jid == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, jid);
    }
    _argIndex = 2;
    _statement.a(_argIndex, timestamp);
    return l_2.a(new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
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
  public androidx.paging.DataSource.Factory<Integer, ChatMessage> getPagedMessages(final String accountId,
      final String jid) {
    final String _sql = "SELECT messages.*, contacts.name AS sender, link_previews.id AS link_id,link_previews.message_id AS link_message_id,link_previews.conv_id AS link_conv_id,link_previews.link AS link_link,link_previews.title AS link_title,link_previews.type AS link_type,link_previews.image AS link_image,link_previews.url AS link_url,link_previews.site_name AS link_site_name,link_previews.description AS link_description,link_previews.date_loaded AS link_date_loaded, m1.conversation_id AS quote_conversationId,m1.time_sent AS quote_time,c1.name AS quote_sender,m1.deleted AS quote_deleted,m1.status AS quote_status,m1.body AS quote_body FROM messages LEFT JOIN contacts ON contacts.account_id=? AND contacts.jid=messages.true_counterpart LEFT JOIN link_previews ON link_previews.message_id=messages.id AND link_previews.id=0 LEFT JOIN messages AS m1 ON m1.id=messages.quoted_msg_id AND m1.conversation_id=messages.conversation_id LEFT JOIN contacts AS c1 ON c1.account_id=? AND c1.jid=m1.true_counterpart WHERE messages.conversation_id=? ORDER BY time_sent DESC";
    final j_2 _statement = j_2.a(_sql, 3);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountId);
    }
    _argIndex = 2;
    if (accountId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountId);
    }
    _argIndex = 3;
    if (jid == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, jid);
    }
    return new androidx.paging.DataSource.Factory<Integer, ChatMessage>() {
      @Override
      public androidx.paging.DataSource<Integer, ChatMessage> create() {
        return new MessageListQuery(MessageDaoImpl.this, __db, _statement, false, "messages", "contacts", "link_previews");
      }
    };
  }

  @Override
  public ChatMessage findMessage(final String accountId, final String originId) {
    final String _sql = "SELECT messages.*, NULL AS sender, NULL AS link_id,NULL AS link_message_id,NULL AS link_conv_id,NULL AS link_link,NULL AS link_title,NULL AS link_type,NULL AS link_image,NULL AS link_url,NULL AS link_site_name,NULL AS link_description,NULL AS link_date_loaded FROM messages WHERE id=? AND conversation_id IN (SELECT id FROM conversations WHERE account_id=?)";
    final j_2 _statement = j_2.a(_sql, 2);
    int _argIndex = 1;
    if (originId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, originId);
    }
    _argIndex = 2;
    if (accountId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, accountId);
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
      final int _cursorIndexOfConversationId = l.a.a.a.h.j_2.a(_cursor, "conversation_id");
      final int _cursorIndexOfDirection = l.a.a.a.h.j_2.a(_cursor, "category");
      final int _cursorIndexOfCounterpart = l.a.a.a.h.j_2.a(_cursor, "counterpart");
      final int _cursorIndexOfDisplayName = l.a.a.a.h.j_2.a(_cursor, "true_counterpart");
      final int _cursorIndexOfText = l.a.a.a.h.j_2.a(_cursor, "body");
      final int _cursorIndexOfTimestamp = l.a.a.a.h.j_2.a(_cursor, "time_sent");
      final int _cursorIndexOfDeleteFlags = l.a.a.a.h.j_2.a(_cursor, "encryption");
      final int _cursorIndexOfStatus = l.a.a.a.h.j_2.a(_cursor, "status");
      final int _cursorIndexOfMediaType = l.a.a.a.h.j_2.a(_cursor, "type");
      final int _cursorIndexOfMediaPath = l.a.a.a.h.j_2.a(_cursor, "file_name");
      final int _cursorIndexOfMediaUrl = l.a.a.a.h.j_2.a(_cursor, "file_path");
      final int _cursorIndexOfDurationSeconds = l.a.a.a.h.j_2.a(_cursor, "call_duration");
      final int _cursorIndexOfMediaKey = l.a.a.a.h.j_2.a(_cursor, "extra_data");
      final int _cursorIndexOfTextEdited = l.a.a.a.h.j_2.a(_cursor, "edited");
      final int _cursorIndexOfRemoteDeleted = l.a.a.a.h.j_2.a(_cursor, "deleted");
      final int _cursorIndexOfEditTime = l.a.a.a.h.j_2.a(_cursor, "time_edited");
      final int _cursorIndexOfReplyToId = l.a.a.a.h.j_2.a(_cursor, "quoted_msg_id");
      final int _cursorIndexOfCustomName = l.a.a.a.h.j_2.a(_cursor, "sender");
      final int _cursorIndexOfId_1 = l.a.a.a.h.j_2.a(_cursor, "link_id");
      final int _cursorIndexOfMessageId = l.a.a.a.h.j_2.a(_cursor, "link_message_id");
      final int _cursorIndexOfConversationId_1 = l.a.a.a.h.j_2.a(_cursor, "link_conv_id");
      final int _cursorIndexOfLink = l.a.a.a.h.j_2.a(_cursor, "link_link");
      final int _cursorIndexOfTitle = l.a.a.a.h.j_2.a(_cursor, "link_title");
      final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "link_type");
      final int _cursorIndexOfImage = l.a.a.a.h.j_2.a(_cursor, "link_image");
      final int _cursorIndexOfUrl = l.a.a.a.h.j_2.a(_cursor, "link_url");
      final int _cursorIndexOfSiteName = l.a.a.a.h.j_2.a(_cursor, "link_site_name");
      final int _cursorIndexOfDescription = l.a.a.a.h.j_2.a(_cursor, "link_description");
      final int _cursorIndexOfDateLoaded = l.a.a.a.h.j_2.a(_cursor, "link_date_loaded");
      final ChatMessage _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        final String _tmpCounterpart;
        _tmpCounterpart = _cursor.getString(_cursorIndexOfCounterpart);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpDeleteFlags;
        _tmpDeleteFlags = _cursor.getInt(_cursorIndexOfDeleteFlags);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        final String _tmpMediaPath;
        _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        final String _tmpMediaUrl;
        _tmpMediaUrl = _cursor.getString(_cursorIndexOfMediaUrl);
        final long _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
        final String _tmpMediaKey;
        _tmpMediaKey = _cursor.getString(_cursorIndexOfMediaKey);
        final boolean _tmpTextEdited;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTextEdited);
        _tmpTextEdited = _tmp != 0;
        final boolean _tmpRemoteDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoteDeleted);
        _tmpRemoteDeleted = _tmp_1 != 0;
        final long _tmpEditTime;
        _tmpEditTime = _cursor.getLong(_cursorIndexOfEditTime);
        final String _tmpReplyToId;
        _tmpReplyToId = _cursor.getString(_cursorIndexOfReplyToId);
        _result = new ChatMessage(_tmpId, _tmpConversationId, _tmpDirection, _tmpCounterpart, _tmpDisplayName, _tmpText, _tmpTimestamp, _tmpDeleteFlags, _tmpStatus, _tmpMediaType, _tmpMediaPath, _tmpMediaUrl, _tmpDurationSeconds, _tmpMediaKey, _tmpTextEdited, _tmpRemoteDeleted, _tmpEditTime, _tmpReplyToId);
        _result.customName = _cursor.getString(_cursorIndexOfCustomName);
        final LinkPreview _tmp_2;
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfConversationId_1) && _cursor.isNull(_cursorIndexOfLink) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfSiteName) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfDateLoaded))) {
          final int _tmpId_1;
          _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
          final String _tmpMessageId;
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
          final String _tmpConversationId_1;
          _tmpConversationId_1 = _cursor.getString(_cursorIndexOfConversationId_1);
          final String _tmpLink;
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfType);
          final String _tmpImage;
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          final String _tmpSiteName;
          _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfDateLoaded);
          final Date _tmpDateLoaded;
          _tmpDateLoaded = __dateFormats.parseDate(_tmp_3);
          _tmp_2 = new LinkPreview(_tmpId_1, _tmpMessageId, _tmpConversationId_1, _tmpLink, _tmpTitle, _tmpType, _tmpImage, _tmpUrl, _tmpSiteName, _tmpDescription, _tmpDateLoaded);
        } else {
          _tmp_2 = null;
        }
        _result.linkPreview = _tmp_2;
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
  public ChatMessage getMessageById(final String jid) {
    final String _sql = "SELECT messages.*, NULL AS sender, NULL AS link_id,NULL AS link_message_id,NULL AS link_conv_id,NULL AS link_link,NULL AS link_title,NULL AS link_type,NULL AS link_image,NULL AS link_url,NULL AS link_site_name,NULL AS link_description,NULL AS link_date_loaded FROM messages WHERE conversation_id=? AND status=11 ORDER BY time_sent DESC LIMIT 1";
    final j_2 _statement = j_2.a(_sql, 1);
    int _argIndex = 1;
    if (jid == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, jid);
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
      final int _cursorIndexOfConversationId = l.a.a.a.h.j_2.a(_cursor, "conversation_id");
      final int _cursorIndexOfDirection = l.a.a.a.h.j_2.a(_cursor, "category");
      final int _cursorIndexOfCounterpart = l.a.a.a.h.j_2.a(_cursor, "counterpart");
      final int _cursorIndexOfDisplayName = l.a.a.a.h.j_2.a(_cursor, "true_counterpart");
      final int _cursorIndexOfText = l.a.a.a.h.j_2.a(_cursor, "body");
      final int _cursorIndexOfTimestamp = l.a.a.a.h.j_2.a(_cursor, "time_sent");
      final int _cursorIndexOfDeleteFlags = l.a.a.a.h.j_2.a(_cursor, "encryption");
      final int _cursorIndexOfStatus = l.a.a.a.h.j_2.a(_cursor, "status");
      final int _cursorIndexOfMediaType = l.a.a.a.h.j_2.a(_cursor, "type");
      final int _cursorIndexOfMediaPath = l.a.a.a.h.j_2.a(_cursor, "file_name");
      final int _cursorIndexOfMediaUrl = l.a.a.a.h.j_2.a(_cursor, "file_path");
      final int _cursorIndexOfDurationSeconds = l.a.a.a.h.j_2.a(_cursor, "call_duration");
      final int _cursorIndexOfMediaKey = l.a.a.a.h.j_2.a(_cursor, "extra_data");
      final int _cursorIndexOfTextEdited = l.a.a.a.h.j_2.a(_cursor, "edited");
      final int _cursorIndexOfRemoteDeleted = l.a.a.a.h.j_2.a(_cursor, "deleted");
      final int _cursorIndexOfEditTime = l.a.a.a.h.j_2.a(_cursor, "time_edited");
      final int _cursorIndexOfReplyToId = l.a.a.a.h.j_2.a(_cursor, "quoted_msg_id");
      final int _cursorIndexOfCustomName = l.a.a.a.h.j_2.a(_cursor, "sender");
      final int _cursorIndexOfId_1 = l.a.a.a.h.j_2.a(_cursor, "link_id");
      final int _cursorIndexOfMessageId = l.a.a.a.h.j_2.a(_cursor, "link_message_id");
      final int _cursorIndexOfConversationId_1 = l.a.a.a.h.j_2.a(_cursor, "link_conv_id");
      final int _cursorIndexOfLink = l.a.a.a.h.j_2.a(_cursor, "link_link");
      final int _cursorIndexOfTitle = l.a.a.a.h.j_2.a(_cursor, "link_title");
      final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "link_type");
      final int _cursorIndexOfImage = l.a.a.a.h.j_2.a(_cursor, "link_image");
      final int _cursorIndexOfUrl = l.a.a.a.h.j_2.a(_cursor, "link_url");
      final int _cursorIndexOfSiteName = l.a.a.a.h.j_2.a(_cursor, "link_site_name");
      final int _cursorIndexOfDescription = l.a.a.a.h.j_2.a(_cursor, "link_description");
      final int _cursorIndexOfDateLoaded = l.a.a.a.h.j_2.a(_cursor, "link_date_loaded");
      final ChatMessage _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        final String _tmpCounterpart;
        _tmpCounterpart = _cursor.getString(_cursorIndexOfCounterpart);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpDeleteFlags;
        _tmpDeleteFlags = _cursor.getInt(_cursorIndexOfDeleteFlags);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        final String _tmpMediaPath;
        _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        final String _tmpMediaUrl;
        _tmpMediaUrl = _cursor.getString(_cursorIndexOfMediaUrl);
        final long _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
        final String _tmpMediaKey;
        _tmpMediaKey = _cursor.getString(_cursorIndexOfMediaKey);
        final boolean _tmpTextEdited;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTextEdited);
        _tmpTextEdited = _tmp != 0;
        final boolean _tmpRemoteDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoteDeleted);
        _tmpRemoteDeleted = _tmp_1 != 0;
        final long _tmpEditTime;
        _tmpEditTime = _cursor.getLong(_cursorIndexOfEditTime);
        final String _tmpReplyToId;
        _tmpReplyToId = _cursor.getString(_cursorIndexOfReplyToId);
        _result = new ChatMessage(_tmpId, _tmpConversationId, _tmpDirection, _tmpCounterpart, _tmpDisplayName, _tmpText, _tmpTimestamp, _tmpDeleteFlags, _tmpStatus, _tmpMediaType, _tmpMediaPath, _tmpMediaUrl, _tmpDurationSeconds, _tmpMediaKey, _tmpTextEdited, _tmpRemoteDeleted, _tmpEditTime, _tmpReplyToId);
        _result.customName = _cursor.getString(_cursorIndexOfCustomName);
        final LinkPreview _tmp_2;
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfConversationId_1) && _cursor.isNull(_cursorIndexOfLink) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfSiteName) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfDateLoaded))) {
          final int _tmpId_1;
          _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
          final String _tmpMessageId;
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
          final String _tmpConversationId_1;
          _tmpConversationId_1 = _cursor.getString(_cursorIndexOfConversationId_1);
          final String _tmpLink;
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfType);
          final String _tmpImage;
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          final String _tmpSiteName;
          _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfDateLoaded);
          final Date _tmpDateLoaded;
          _tmpDateLoaded = __dateFormats.parseDate(_tmp_3);
          _tmp_2 = new LinkPreview(_tmpId_1, _tmpMessageId, _tmpConversationId_1, _tmpLink, _tmpTitle, _tmpType, _tmpImage, _tmpUrl, _tmpSiteName, _tmpDescription, _tmpDateLoaded);
        } else {
          _tmp_2 = null;
        }
        _result.linkPreview = _tmp_2;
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
  public List<ChatMessage> getMessages(final String accountId) {
    final String _sql = "SELECT messages.*, NULL AS sender, NULL AS link_id,NULL AS link_message_id,NULL AS link_conv_id,NULL AS link_link,NULL AS link_title,NULL AS link_type,NULL AS link_image,NULL AS link_url,NULL AS link_site_name,NULL AS link_description,NULL AS link_date_loaded FROM messages WHERE status!=1 AND status!=3 AND status!=9 AND conversation_id IN (SELECT id FROM conversations WHERE account_id=?)";
    final j_2 _statement = j_2.a(_sql, 1);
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
      final int _cursorIndexOfConversationId = l.a.a.a.h.j_2.a(_cursor, "conversation_id");
      final int _cursorIndexOfDirection = l.a.a.a.h.j_2.a(_cursor, "category");
      final int _cursorIndexOfCounterpart = l.a.a.a.h.j_2.a(_cursor, "counterpart");
      final int _cursorIndexOfDisplayName = l.a.a.a.h.j_2.a(_cursor, "true_counterpart");
      final int _cursorIndexOfText = l.a.a.a.h.j_2.a(_cursor, "body");
      final int _cursorIndexOfTimestamp = l.a.a.a.h.j_2.a(_cursor, "time_sent");
      final int _cursorIndexOfDeleteFlags = l.a.a.a.h.j_2.a(_cursor, "encryption");
      final int _cursorIndexOfStatus = l.a.a.a.h.j_2.a(_cursor, "status");
      final int _cursorIndexOfMediaType = l.a.a.a.h.j_2.a(_cursor, "type");
      final int _cursorIndexOfMediaPath = l.a.a.a.h.j_2.a(_cursor, "file_name");
      final int _cursorIndexOfMediaUrl = l.a.a.a.h.j_2.a(_cursor, "file_path");
      final int _cursorIndexOfDurationSeconds = l.a.a.a.h.j_2.a(_cursor, "call_duration");
      final int _cursorIndexOfMediaKey = l.a.a.a.h.j_2.a(_cursor, "extra_data");
      final int _cursorIndexOfTextEdited = l.a.a.a.h.j_2.a(_cursor, "edited");
      final int _cursorIndexOfRemoteDeleted = l.a.a.a.h.j_2.a(_cursor, "deleted");
      final int _cursorIndexOfEditTime = l.a.a.a.h.j_2.a(_cursor, "time_edited");
      final int _cursorIndexOfReplyToId = l.a.a.a.h.j_2.a(_cursor, "quoted_msg_id");
      final int _cursorIndexOfCustomName = l.a.a.a.h.j_2.a(_cursor, "sender");
      final int _cursorIndexOfId_1 = l.a.a.a.h.j_2.a(_cursor, "link_id");
      final int _cursorIndexOfMessageId = l.a.a.a.h.j_2.a(_cursor, "link_message_id");
      final int _cursorIndexOfConversationId_1 = l.a.a.a.h.j_2.a(_cursor, "link_conv_id");
      final int _cursorIndexOfLink = l.a.a.a.h.j_2.a(_cursor, "link_link");
      final int _cursorIndexOfTitle = l.a.a.a.h.j_2.a(_cursor, "link_title");
      final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "link_type");
      final int _cursorIndexOfImage = l.a.a.a.h.j_2.a(_cursor, "link_image");
      final int _cursorIndexOfUrl = l.a.a.a.h.j_2.a(_cursor, "link_url");
      final int _cursorIndexOfSiteName = l.a.a.a.h.j_2.a(_cursor, "link_site_name");
      final int _cursorIndexOfDescription = l.a.a.a.h.j_2.a(_cursor, "link_description");
      final int _cursorIndexOfDateLoaded = l.a.a.a.h.j_2.a(_cursor, "link_date_loaded");
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        final String _tmpCounterpart;
        _tmpCounterpart = _cursor.getString(_cursorIndexOfCounterpart);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmpDeleteFlags;
        _tmpDeleteFlags = _cursor.getInt(_cursorIndexOfDeleteFlags);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpMediaType;
        _tmpMediaType = _cursor.getInt(_cursorIndexOfMediaType);
        final String _tmpMediaPath;
        _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        final String _tmpMediaUrl;
        _tmpMediaUrl = _cursor.getString(_cursorIndexOfMediaUrl);
        final long _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getLong(_cursorIndexOfDurationSeconds);
        final String _tmpMediaKey;
        _tmpMediaKey = _cursor.getString(_cursorIndexOfMediaKey);
        final boolean _tmpTextEdited;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTextEdited);
        _tmpTextEdited = _tmp != 0;
        final boolean _tmpRemoteDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoteDeleted);
        _tmpRemoteDeleted = _tmp_1 != 0;
        final long _tmpEditTime;
        _tmpEditTime = _cursor.getLong(_cursorIndexOfEditTime);
        final String _tmpReplyToId;
        _tmpReplyToId = _cursor.getString(_cursorIndexOfReplyToId);
        _item = new ChatMessage(_tmpId, _tmpConversationId, _tmpDirection, _tmpCounterpart, _tmpDisplayName, _tmpText, _tmpTimestamp, _tmpDeleteFlags, _tmpStatus, _tmpMediaType, _tmpMediaPath, _tmpMediaUrl, _tmpDurationSeconds, _tmpMediaKey, _tmpTextEdited, _tmpRemoteDeleted, _tmpEditTime, _tmpReplyToId);
        _item.customName = _cursor.getString(_cursorIndexOfCustomName);
        final LinkPreview _tmp_2;
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfConversationId_1) && _cursor.isNull(_cursorIndexOfLink) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfSiteName) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfDateLoaded))) {
          final int _tmpId_1;
          _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
          final String _tmpMessageId;
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
          final String _tmpConversationId_1;
          _tmpConversationId_1 = _cursor.getString(_cursorIndexOfConversationId_1);
          final String _tmpLink;
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfType);
          final String _tmpImage;
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          final String _tmpSiteName;
          _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfDateLoaded);
          final Date _tmpDateLoaded;
          _tmpDateLoaded = __dateFormats.parseDate(_tmp_3);
          _tmp_2 = new LinkPreview(_tmpId_1, _tmpMessageId, _tmpConversationId_1, _tmpLink, _tmpTitle, _tmpType, _tmpImage, _tmpUrl, _tmpSiteName, _tmpDescription, _tmpDateLoaded);
        } else {
          _tmp_2 = null;
        }
        _item.linkPreview = _tmp_2;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public void deleteMessage(final BaseMessage msg) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfChatMessage.a(msg);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void deleteMessages(final Set<? extends BaseMessage> msgs) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfChatMessage.a(msgs);
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public List<ChatMessage> getConversationMessages(final String id) {
    final String _sql = "SELECT * FROM messages WHERE conversation_id = ? ORDER BY LENGTH(time_sent) ASC, time_sent ASC, id ASC";
    final j_2 _statement = j_2.a(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, id);
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      return __readChatMessages(_cursor);
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public androidx.paging.DataSource.Factory<Integer, ChatMessage> getMessages(final String conversationId,
      final String messageId) {
    final String _sql = "\n"
            + "    SELECT * FROM messages WHERE conversation_id = ? \n"
            + "            AND LENGTH(time_sent) <= CASE ? WHEN '' THEN 4 ELSE LENGTH((SELECT time_sent FROM messages WHERE id = ?)) END \n"
            + "            AND time_sent <= CASE ? WHEN '' THEN '' ELSE (SELECT time_sent FROM messages WHERE id = ?) END \n"
            + "            ORDER BY LENGTH(time_sent) DESC, time_sent DESC, id DESC LIMIT 20";
    final j_2 _statement = j_2.a(_sql, 5);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, conversationId);
    }
    for (_argIndex = 2; _argIndex <= 5; _argIndex++) {
      if (messageId == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, messageId);
      }
    }
    return new androidx.paging.DataSource.Factory<Integer, ChatMessage>() {
      @Override
      public androidx.paging.DataSource<Integer, ChatMessage> create() {
        return new m.w.q.a<ChatMessage>(__db, _statement, false, "messages") {
          @Override
          public List<ChatMessage> a(Cursor cursor) {
            return __readChatMessages(cursor);
          }
        };
      }
    };
  }

  @Override
  public List<ChatMessage> getMessagesWithStatus(final String conversationId, final Integer[] statusIds) {
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT messages.*, NULL AS sender, NULL AS link_id,NULL AS link_message_id,NULL AS link_conv_id,NULL AS link_link,NULL AS link_title,NULL AS link_type,NULL AS link_image,NULL AS link_url,NULL AS link_site_name,NULL AS link_description,NULL AS link_date_loaded FROM messages WHERE conversation_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND status IN (");
    final int _inputSize = statusIds.length;
    m.w.r.c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final j_2 _statement = j_2.a(_sql, _argCount);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, conversationId);
    }
    _argIndex = 2;
    for (Integer _item : statusIds) {
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.b();
    final Cursor _cursor = m.w.r.b.a(__db, _statement, false, null);
    try {
      return __readChatMessages(_cursor);
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public void updateMessageEdits(final String conversationId, final String id, final String body,
      final long timeEdited) {
    updateEdited("UPDATE messages SET edited = 1, body = ?, time_edited = ? WHERE id = ? AND conversation_id = ?",
        conversationId, id, body, timeEdited);
  }

  private void updateEdited(final String sql, final String conversationId, final String id, final String body,
      final long timeEdited) {
    __db.b();
    final f _stmt = __db.a(sql);
    if (body == null) {
      _stmt.a(1);
    } else {
      _stmt.a(1, body);
    }
    _stmt.a(2, timeEdited);
    if (id == null) {
      _stmt.a(3);
    } else {
      _stmt.a(3, id);
    }
    if (conversationId == null) {
      _stmt.a(4);
    } else {
      _stmt.a(4, conversationId);
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
    }
  }

  @Override
  public void deleteMessagesUpTo(final String conversationId, final long time) {
    __db.b();
    final f _stmt = __db.a("DELETE FROM messages WHERE conversation_id = ? AND time_sent <= ?");
    if (conversationId == null) {
      _stmt.a(1);
    } else {
      _stmt.a(1, conversationId);
    }
    _stmt.a(2, time);
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
    }
  }

  /**
   * The rows of a messages query as ChatMessage, with the sender name when the query selects one
   * (column "sender").
   */
  private List<ChatMessage> __readChatMessages(final Cursor _cursor) {
    final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
    final int _cursorIndexOfConversationId = l.a.a.a.h.j_2.a(_cursor, "conversation_id");
    final int _cursorIndexOfDirection = l.a.a.a.h.j_2.a(_cursor, "category");
    final int _cursorIndexOfCounterpart = l.a.a.a.h.j_2.a(_cursor, "counterpart");
    final int _cursorIndexOfDisplayName = l.a.a.a.h.j_2.a(_cursor, "true_counterpart");
    final int _cursorIndexOfText = l.a.a.a.h.j_2.a(_cursor, "body");
    final int _cursorIndexOfTimestamp = l.a.a.a.h.j_2.a(_cursor, "time_sent");
    final int _cursorIndexOfDeleteFlags = l.a.a.a.h.j_2.a(_cursor, "encryption");
    final int _cursorIndexOfStatus = l.a.a.a.h.j_2.a(_cursor, "status");
    final int _cursorIndexOfMediaType = l.a.a.a.h.j_2.a(_cursor, "type");
    final int _cursorIndexOfMediaPath = l.a.a.a.h.j_2.a(_cursor, "file_name");
    final int _cursorIndexOfMediaUrl = l.a.a.a.h.j_2.a(_cursor, "file_path");
    final int _cursorIndexOfDurationSeconds = l.a.a.a.h.j_2.a(_cursor, "call_duration");
    final int _cursorIndexOfMediaKey = l.a.a.a.h.j_2.a(_cursor, "extra_data");
    final int _cursorIndexOfTextEdited = l.a.a.a.h.j_2.a(_cursor, "edited");
    final int _cursorIndexOfRemoteDeleted = l.a.a.a.h.j_2.a(_cursor, "deleted");
    final int _cursorIndexOfEditTime = l.a.a.a.h.j_2.a(_cursor, "time_edited");
    final int _cursorIndexOfReplyToId = l.a.a.a.h.j_2.a(_cursor, "quoted_msg_id");
    final int _cursorIndexOfCustomName = _cursor.getColumnIndex("sender");
    final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final ChatMessage _item = new ChatMessage(_cursor.getString(_cursorIndexOfId),
          _cursor.getString(_cursorIndexOfConversationId),
          _cursor.getInt(_cursorIndexOfDirection),
          _cursor.getString(_cursorIndexOfCounterpart),
          _cursor.getString(_cursorIndexOfDisplayName),
          _cursor.getString(_cursorIndexOfText),
          _cursor.getLong(_cursorIndexOfTimestamp),
          _cursor.getInt(_cursorIndexOfDeleteFlags),
          _cursor.getInt(_cursorIndexOfStatus),
          _cursor.getInt(_cursorIndexOfMediaType),
          _cursor.getString(_cursorIndexOfMediaPath),
          _cursor.getString(_cursorIndexOfMediaUrl),
          _cursor.getLong(_cursorIndexOfDurationSeconds),
          _cursor.getString(_cursorIndexOfMediaKey),
          _cursor.getInt(_cursorIndexOfTextEdited) != 0,
          _cursor.getInt(_cursorIndexOfRemoteDeleted) != 0,
          _cursor.getLong(_cursorIndexOfEditTime),
          _cursor.getString(_cursorIndexOfReplyToId));
      if (_cursorIndexOfCustomName != -1) {
        _item.customName = _cursor.getString(_cursorIndexOfCustomName);
      }
      _result.add(_item);
    }
    return _result;
  }

  @Override
  public void deleteMessages(final String accountId, final List<String> ids) {
    __executeForIds("DELETE FROM messages WHERE id IN (", ") AND status NOT IN (1, 3, 9)", accountId, ids);
  }

  @Override
  public void changeEditedBodyToNull(final String accountId, final List<String> ids) {
    __executeForIds("UPDATE messages SET deleted = 1, body = NULL WHERE id IN (", ")", accountId, ids);
  }

  /** Runs head + one placeholder per id + tail, limited to the account's conversations. */
  private void __executeForIds(final String head, final String tail, final String accountId, final List<String> ids) {
    __db.b();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append(head);
    m.w.r.c.a(_stringBuilder, ids.size());
    _stringBuilder.append(tail).append(" AND conversation_id IN (SELECT id FROM conversations WHERE account_id = ?)");
    final f _stmt = __db.a(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    if (accountId == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, accountId);
    }
    __db.c();
    try {
      _stmt.B();
      __db.m();
    } finally {
      __db.e();
    }
  }
}
