/*
 * Builds a version 18 SQLite database in memory, seeds rows, runs Migration18To19 through
 * Migration22To23 in order, and then checks with one which rows remain and what columns they have.
 * The migrations are called directly on the database, not through Room, so onUpgrade does nothing.
 * Each seeded row targets one rule: a kept or dropped account, a conversation with a resource or
 * on another server, a message with or without a counterpart. The test ends with a foreign-key
 * cascade from messages to link_previews.
 */
package d.a.a.a.storage.migrations;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Runs the migrations 18 to 23 on a real SQLite database holding a version 18 schema. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrationsTest {
    private SupportSQLiteOpenHelper helper;
    private SupportSQLiteDatabase db;

    @Before
    public void openVersion18() {
        // Version 18 is the database version passed to the helper; since the in-memory database is
        // new, onCreate builds the schema, and onUpgrade never runs.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(18) {
            @Override
            public void onCreate(SupportSQLiteDatabase d) {
                d.execSQL("CREATE TABLE calls(id TEXT)");
                // Only the old column names are created, untyped beyond TEXT and INTEGER and
                // without keys, as the migrations read them.
                d.execSQL("CREATE TABLE accounts(uuid TEXT, username TEXT, display_name TEXT, server TEXT, productid TEXT,"
                        + " password TEXT, rosterversion TEXT, options INTEGER, avatar TEXT, notifications INTEGER,"
                        + " last_sync TEXT, full_name TEXT, keys TEXT)");
                d.execSQL("CREATE TABLE contacts(accountUuid TEXT, servername TEXT, jid TEXT, pgpkey TEXT, options INTEGER,"
                        + " avatar TEXT, groups TEXT, is_favorite INTEGER, favorite_change_date INTEGER)");
                d.execSQL("CREATE TABLE conversations(uuid TEXT, name TEXT, accountUuid TEXT, contactJid TEXT, created INTEGER,"
                        + " status INTEGER, mode INTEGER, mucTitle TEXT, is_hidden INTEGER, muc_owner TEXT, mucSubject TEXT,"
                        + " updated INTEGER, attributes TEXT)");
                d.execSQL("CREATE TABLE messages(uuid TEXT, conversationUuid TEXT, timeSent INTEGER, counterpart TEXT,"
                        + " trueCounterpart TEXT, body TEXT, encryption INTEGER, status INTEGER, type INTEGER,"
                        + " relativeFilePath TEXT, relativeFileName TEXT, callDuration INTEGER, category INTEGER,"
                        + " deleted INTEGER, edited INTEGER, timeEdited INTEGER, extraData TEXT, remoteMsgId TEXT)");
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
        // name(null) gives an in-memory database, so nothing is left on disk and each test starts
        // from an empty version 18 schema.
        helper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(RuntimeEnvironment.getApplication()).name(null).callback(callback).build());
        // Opening the database is what runs onCreate.
        db = helper.getWritableDatabase();
    }

    @After
    public void close() {
        helper.close();
    }

    /**
     * Returns the first column of the first row as text, or null when there is no row; numbers
     * therefore compare as strings such as "1" and "0", and group_concat over no rows also gives
     * null.
     */
    private String one(String sql, Object... args) {
        try (Cursor c = db.query(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void migrationsKeepRowsAndReshapeTables() {
        db.execSQL("INSERT INTO accounts(uuid,username,server,productid,options) VALUES ('a1','alice','acme.example','acme',34)");
        db.execSQL("INSERT INTO accounts(uuid,username,server,productid,options) VALUES ('a2','bob','acme.example','acme',2)");
        db.execSQL("INSERT INTO accounts(uuid,username,server,productid) VALUES ('a3',NULL,'acme.example','acme')");
        db.execSQL("INSERT INTO contacts(accountUuid,servername,jid,pgpkey) VALUES ('a1','Carol','carol@acme.example','k')");
        db.execSQL("INSERT INTO conversations(uuid,accountUuid,contactJid,status,mode) VALUES ('c1','a1','carol@acme.example/phone',0,0)");
        // c2 is a group chat on other.example and c3 has status 1; both are expected to be gone,
        // leaving only c1.
        db.execSQL("INSERT INTO conversations(uuid,name,accountUuid,contactJid,status,mode) VALUES ('c2','x','a1','room@other.example',0,1)");
        db.execSQL("INSERT INTO conversations(uuid,name,accountUuid,contactJid,status,mode) VALUES ('c3','y','a1','dave@acme.example',1,0)");
        db.execSQL("INSERT INTO messages(uuid,conversationUuid,timeSent,counterpart,body) VALUES ('m1','c1',1000,'carol@acme.example','hi')");
        // m2 has no counterpart and is expected to be dropped; m1 keeps its timeSent of 1000 under
        // the name time_sent.
        db.execSQL("INSERT INTO messages(uuid,conversationUuid,counterpart,body) VALUES ('m2','c1',NULL,'lost')");

        // The order matters: each migration reads the schema the one before it left.
        for (Migration m : new Migration[]{new Migration18To19(), new Migration19To20(), new Migration20To21(),
                new Migration21To22(), new Migration22To23()}) {
            m.migrate(db);
        }

        // accounts: options 34 stays, options 2 and the row without a username go
        assertEquals("a1", one("SELECT group_concat(id) FROM accounts"));
        assertEquals("1", one("SELECT connection_state FROM accounts WHERE id='a1'"));
        // contacts: renamed columns copied, the new flag defaults to 0
        assertEquals("Carol|k|0", one("SELECT name||'|'||key||'|'||is_anonymous_call FROM contacts WHERE jid='carol@acme.example'"));
        // conversations: resource dropped, name filled from the contact, group chat on another server and status != 0 gone
        assertEquals("c1", one("SELECT group_concat(id) FROM conversations"));
        assertEquals("carol@acme.example", one("SELECT contact FROM conversations WHERE id='c1'"));
        assertEquals("carol@acme.example", one("SELECT name FROM conversations WHERE id='c1'"));
        // Would throw if the migrations had not added a draft column.
        db.execSQL("UPDATE conversations SET draft='later' WHERE id='c1'");
        // messages: the row with a counterpart stays, the other is dropped; quoted_msg_id exists
        assertEquals("m1|1000|hi", one("SELECT id||'|'||time_sent||'|'||body FROM messages"));
        // The query would throw without the column; the old row reads NULL in it.
        assertEquals(null, one("SELECT quoted_msg_id FROM messages WHERE id='m1'"));
        assertEquals("0", one("SELECT count(*) FROM sqlite_master WHERE name='calls'"));
        // link previews hang off messages and go with them
        db.execSQL("PRAGMA foreign_keys=ON");
        db.execSQL("INSERT INTO link_previews(id,message_id,conv_id,link,date_loaded) VALUES (0,'m1','c1','https://x.example','d')");
        db.execSQL("DELETE FROM messages WHERE id='m1'");
        // The preview row went with its message, so link_previews declares a deleting cascade on
        // message_id.
        assertEquals("0", one("SELECT count(*) FROM link_previews"));
    }
}
