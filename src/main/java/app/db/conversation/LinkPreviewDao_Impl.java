package app.db.conversation;

import android.database.Cursor;

import java.util.Date;

import javax.annotation.processing.Generated;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import chat.message.model.LinkPreview;
import d.a.a.a.l0.g.i.DateFormats;

@Generated("androidx.room.RoomProcessor")
public final class LinkPreviewDao_Impl implements Marker {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<LinkPreview> insertionAdapter;

    public final DateFormats dateConverter = new DateFormats();

    public LinkPreviewDao_Impl(RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new EntityInsertionAdapter<LinkPreview>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `link_previews` (`id`,`message_id`,`conv_id`,`link`,`title`,`type`,`image`,`url`,`site_name`,`description`,`date_loaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LinkPreview entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getMessageId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getMessageId());
                }
                if (entity.getConversationId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getConversationId());
                }
                if (entity.getLink() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getLink());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTitle());
                }
                if (entity.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getType());
                }
                if (entity.getImage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getImage());
                }
                if (entity.getUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getUrl());
                }
                if (entity.getSiteName() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getSiteName());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getDescription());
                }
                final String _tmp;
                _tmp = dateConverter.formatDate(entity.getDateLoaded());
                if (_tmp == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp);
                }
            }
        };
    }

    public LinkPreview findLinkPreview(final String _messageId, final String _convId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM link_previews WHERE message_id=? AND conv_id=? AND id=0", 2);
        int _argIndex = 1;
        if (_messageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _messageId);
        }
        _argIndex = 2;
        if (_convId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _convId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = l.a.a.a.h.j_2.a(_cursor, "id");
            final int _cursorIndexOfMessageId = l.a.a.a.h.j_2.a(_cursor, "message_id");
            final int _cursorIndexOfConversationId = l.a.a.a.h.j_2.a(_cursor, "conv_id");
            final int _cursorIndexOfLink = l.a.a.a.h.j_2.a(_cursor, "link");
            final int _cursorIndexOfTitle = l.a.a.a.h.j_2.a(_cursor, "title");
            final int _cursorIndexOfType = l.a.a.a.h.j_2.a(_cursor, "type");
            final int _cursorIndexOfImage = l.a.a.a.h.j_2.a(_cursor, "image");
            final int _cursorIndexOfUrl = l.a.a.a.h.j_2.a(_cursor, "url");
            final int _cursorIndexOfSiteName = l.a.a.a.h.j_2.a(_cursor, "site_name");
            final int _cursorIndexOfDescription = l.a.a.a.h.j_2.a(_cursor, "description");
            final int _cursorIndexOfDateLoaded = l.a.a.a.h.j_2.a(_cursor, "date_loaded");
            final LinkPreview _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpMessageId;
                if (_cursor.isNull(_cursorIndexOfMessageId)) {
                    _tmpMessageId = null;
                } else {
                    _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                }
                final String _tmpConversationId;
                if (_cursor.isNull(_cursorIndexOfConversationId)) {
                    _tmpConversationId = null;
                } else {
                    _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
                }
                final String _tmpLink;
                _tmpLink = _cursor.getString(_cursorIndexOfLink);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                final String _tmpSiteName;
                _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final Date _tmpDateLoaded;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfDateLoaded);
                _tmpDateLoaded = dateConverter.parseDate(_tmp);
                _result = new LinkPreview(_tmpId, _tmpMessageId, _tmpConversationId, _tmpLink, _tmpTitle, _tmpType, _tmpImage, _tmpUrl, _tmpSiteName, _tmpDescription, _tmpDateLoaded);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
