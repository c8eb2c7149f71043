/*
 * Runs a Room query against the contact DAO's database and turns every result row into a Contact,
 * in row order. Columns are read as raw strings and integers. The jid, status, key and groups
 * columns then pass through the DAO's converter fields to become typed values. The cursor is
 * closed before the list is returned. The query object itself is released only when this instance
 * is finalized.
 */
package app.db.conversation;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import chat.message.model.Contact;
import app.jingle.session.Jid;
import l.a.a.a.h.j_2;

public class AccountListQuery implements Callable {
    public final ContactDao_Impl database;
    public final RoomSQLiteQuery query;

    public AccountListQuery(ContactDao_Impl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public Object call() {
        // The cursor is opened without copying it and with no cancellation signal, so the whole
        // read happens right here.
        Cursor cursor = DBUtil.query(this.database.__db.db, this.query, false, null);
        List<Contact> contacts;
        try {
            int columnIndexInTable = j_2.a(cursor, "account_id");
            int columnIndexInTable2 = j_2.a(cursor, "name");
            int columnIndexInTable3 = j_2.a(cursor, "jid");
            int columnIndexInTable4 = j_2.a(cursor, "options");
            int columnIndexInTable5 = j_2.a(cursor, "status");
            int columnIndexInTable6 = j_2.a(cursor, "key");
            int columnIndexInTable7 = j_2.a(cursor, "avatar");
            int columnIndexInTable8 = j_2.a(cursor, "groups");
            int columnIndexInTable9 = j_2.a(cursor, "is_favorite");
            int columnIndexInTable10 = j_2.a(cursor, "is_anonymous_call");
            int columnIndexInTable11 = j_2.a(cursor, "favorite_change_date");
            // The list is sized to the row count up front, so it never has to grow; an empty
            // result gives an empty list, not null.
            contacts = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String accountId = cursor.getString(columnIndexInTable);
                String name = cursor.getString(columnIndexInTable2);
                String jidString = cursor.getString(columnIndexInTable3);
                // The jid, status, key and groups columns are converted as each row is read, so a
                // converter that throws aborts the whole call.
                Jid jid = this.database.__jidConverter.fromString(jidString);
                int options = cursor.getInt(columnIndexInTable4);
                int statusCode = cursor.getInt(columnIndexInTable5);
                Contact.Status status = this.database.__statusConverter.fromInt(statusCode);
                String keyString = cursor.getString(columnIndexInTable6);
                JSONObject key = this.database.__jSONObjectConverter.fromString(keyString);
                String avatar = cursor.getString(columnIndexInTable7);
                String groupsString = cursor.getString(columnIndexInTable8);
                JSONArray groups = this.database.__jSONArrayConverter.fromString(groupsString);
                // Booleans are stored as integers, and any non-zero value counts as true: 1 gives
                // true, 0 gives false.
                boolean isFavorite = cursor.getInt(columnIndexInTable9) != 0;
                boolean isAnonymousCall = cursor.getInt(columnIndexInTable10) != 0;
                long favoriteChangeDate = cursor.getLong(columnIndexInTable11);
                contacts.add(new Contact(accountId, name, jid, options, status, key, avatar, groups, isFavorite, isAnonymousCall, favoriteChangeDate));
            }
        } finally {
            // Closing in finally releases the cursor even when a read or converter throws; the
            // exception then propagates and no list is returned.
            cursor.close();
        }
        return contacts;
    }

    @Override
    public void finalize() {
        // Releasing the query hands it back to Room's pool, so call may run again any number of
        // times until this object is finalized.
        this.query.release();
    }
}
