/*
 * Rebuilds the accounts, contacts, conversations and messages tables with new column names and NOT
 * NULL rules, and drops calls. Each table goes through the same steps. A tmp table is created with
 * the new schema and old rows are cleaned or fixed. Rows whose required columns are non-null are
 * then copied, with ifnull defaults for counters and flags. Finally the old table is dropped and
 * tmp is renamed. The order matters: the conversation cleanup joins the already rebuilt accounts
 * table on id, and the foreign keys point from contacts and conversations to accounts and from
 * messages to conversations.
 */
package d.a.a.a.storage.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Database migration to structure tables.
 */
class Migration18To19: Migration(18, 19) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE IF EXISTS calls")
// accounts
        database.execSQL("CREATE TABLE tmp(id TEXT NOT NULL PRIMARY KEY," +
                "username TEXT NOT NULL," +
                "display_name TEXT," +
                "server TEXT NOT NULL," +
                "product_id TEXT NOT NULL," +
                "password TEXT," +
                "rosterversion TEXT," +
                "options INTEGER NOT NULL DEFAULT 0," +
                "avatar TEXT," +
                "notifications INTEGER NOT NULL DEFAULT 0," +
                "last_sync TEXT," +
                "full_name TEXT," +
                "keys TEXT," +
                "connection_state INTEGER NOT NULL DEFAULT 1)")
        // Deletes accounts whose options have bit 1 set and bit 5 clear. For options=2, 2%4=2>1
        // and 2%64=2<32, so the row goes; for options=34, 34%64=34, so it stays.
        database.execSQL("DELETE FROM accounts WHERE options%4>1 AND options%64<32")
        // connection_state is not listed, so copied rows get its default of 1. Rows missing uuid,
        // username, server or productid are left out instead of breaking NOT NULL.
        database.execSQL("INSERT INTO tmp(id,username,display_name,server,product_id,password,rosterversion,options,avatar,notifications,last_sync,full_name,keys)" +
                " SELECT uuid,username,display_name,server,productid,password,rosterversion,ifnull(options,0),avatar,ifnull(notifications,0),last_sync,full_name,keys FROM accounts " +
                "WHERE uuid IS NOT NULL AND username IS NOT NULL AND server IS NOT NULL AND productid IS NOT NULL")
        database.execSQL("DROP TABLE accounts")
        database.execSQL("ALTER TABLE tmp RENAME TO accounts")

        // ON CONFLICT REPLACE on (account_id, jid) makes duplicate contacts collapse into one row
        // instead of failing the copy. status is not copied and takes its default of 0.
        database.execSQL("CREATE TABLE tmp(account_id TEXT NOT NULL, " +
                "name TEXT, " +
                "jid TEXT NOT NULL," +
                "options INTEGER NOT NULL DEFAULT 0, " +
                "status INTEGER NOT NULL DEFAULT 0, " +
                "key TEXT,avatar TEXT, " +
                "groups TEXT," +
                "is_favorite INTEGER NOT NULL DEFAULT 0," +
                "favorite_change_date INTEGER NOT NULL DEFAULT 0, " +
                "FOREIGN KEY(account_id) REFERENCES accounts(id) ON DELETE CASCADE, " +
                "PRIMARY KEY(account_id, jid) ON CONFLICT REPLACE" +
                ")")
        // The index is created on tmp and stays with the table through the rename.
        database.execSQL("CREATE INDEX index_contact_account ON tmp(account_id)")
        database.execSQL("INSERT INTO tmp(account_id,name,jid,key,options,avatar,groups,is_favorite,favorite_change_date) SELECT accountUuid,servername,jid,pgpkey,ifnull(options,0),avatar,groups,ifnull(is_favorite,0),ifnull(favorite_change_date,0) FROM contacts WHERE accountUuid IS NOT NULL AND jid IS NOT NULL")
        database.execSQL("DROP TABLE contacts")
        database.execSQL("ALTER TABLE tmp RENAME TO contacts")

// conversations
        database.execSQL("CREATE TABLE tmp (id TEXT NOT NULL PRIMARY KEY, " +
                "name TEXT NOT NULL, " +
                "account_id TEXT NOT NULL, " +
                "contact TEXT NOT NULL, " +
                "created INTEGER NOT NULL DEFAULT 0, " +
                "status INTEGER NOT NULL DEFAULT 0, " +
                "mode INTEGER NOT NULL DEFAULT 0, " +
                "muc_title TEXT, " +
                "is_hidden INTEGER NOT NULL DEFAULT 0, " +
                "muc_owner TEXT, " +
                "muc_subject TEXT, " +
                "updated INTEGER NOT NULL DEFAULT 0, " +
                "attributes TEXT, " +
                "FOREIGN KEY(account_id) REFERENCES accounts(id) ON DELETE CASCADE" +
                ");")
        database.execSQL("DELETE FROM conversations WHERE status != 0")
        // Removes mode 1 conversations whose contactJid does not contain their account's server.
        // If no account matches, server is NULL, the NOT LIKE test is NULL, and this step keeps
        // the row.
        database.execSQL("DELETE FROM conversations WHERE uuid IN (SELECT conversations.uuid FROM conversations LEFT JOIN accounts ON conversations.accountUuid=accounts.id WHERE conversations.mode=1 AND conversations.contactJid NOT LIKE '%' || accounts.server  || '%')")
        // Example: for 'a@b/c', INSTR gives 4 and SUBSTR(contactJid,0,4) yields 'a@b'. Position 0
        // lies before the first character, so only three characters are returned.
        database.execSQL("UPDATE conversations SET contactJid=SUBSTR(contactJid,0,INSTR(contactJid,'/')) WHERE contactJid LIKE '%/%'") // drop the part from '/' on
        database.execSQL("CREATE INDEX index_conversation_account ON tmp(account_id)")
        // Has to run before the copy because the new name column is NOT NULL; it uses the jid
        // already trimmed above.
        database.execSQL("UPDATE conversations set name=contactJid where name IS NULL")
        database.execSQL("INSERT INTO tmp(id,name,account_id,contact,created,status,mode,muc_title,is_hidden,muc_owner,muc_subject,updated,attributes) SELECT uuid,name,accountUuid,contactJid,ifnull(created,0),ifnull(status,0),ifnull(mode,0),mucTitle,ifnull(is_hidden,0),muc_owner,mucSubject,ifnull(updated,0),attributes FROM conversations WHERE uuid IS NOT NULL AND accountUuid IS NOT NULL AND contactJid IS NOT NULL")
        database.execSQL("DROP TABLE conversations")
        database.execSQL("ALTER TABLE tmp RENAME TO conversations")

// messages
        database.execSQL("create table tmp(id TEXT NOT NULL," +
                " conversation_id TEXT NOT NULL," +
                " time_sent INTEGER NOT NULL DEFAULT 0," +
                " counterpart TEXT NOT NULL," +
                " true_counterpart TEXT," +
                "body TEXT," +
                " encryption INTEGER NOT NULL DEFAULT 0," +
                " status INTEGER NOT NULL DEFAULT 0," +
                "type INTEGER NOT NULL DEFAULT 0," +
                " file_path TEXT," +
                " file_name TEXT," +
                " call_duration INTEGER NOT NULL DEFAULT 0," +
                " category INTEGER NOT NULL DEFAULT 0," +
                "deleted INTEGER NOT NULL DEFAULT 0," +
                "edited INTEGER NOT NULL DEFAULT 0," +
                "time_edited INTEGER NOT NULL DEFAULT 0," +
                " extra_data TEXT, " +
                "PRIMARY KEY(id, conversation_id)," +
                "FOREIGN KEY(conversation_id) REFERENCES conversations(id) ON DELETE CASCADE" +
                ");")
        database.execSQL("CREATE INDEX index_message_conversation ON tmp(conversation_id)")
        database.execSQL("CREATE INDEX index_message_lasttime ON tmp(conversation_id, time_sent)")
// update remote id
        database.execSQL("UPDATE messages SET remoteMsgId = uuid WHERE remoteMsgId IS NULL")
        // relativeFilePath and relativeFileName become file_path and file_name. Rows missing uuid,
        // conversationUuid or counterpart are left out.
        database.execSQL("INSERT INTO tmp(id,conversation_id,time_sent,counterpart,true_counterpart,body,encryption,status,type,file_path,file_name,call_duration,category,deleted,edited,time_edited,extra_data) SELECT uuid,conversationUuid,ifnull(timeSent,0),counterpart,trueCounterpart,body,ifnull(encryption,0),ifnull(status,0),ifnull(type,0),relativeFilePath,relativeFileName,ifnull(callDuration,0),ifnull(category,0),ifnull(deleted,0),ifnull(edited,0),ifnull(timeEdited,0),extraData FROM messages WHERE uuid IS NOT NULL AND conversationUuid IS NOT NULL AND counterpart IS NOT NULL")
        database.execSQL("DROP TABLE messages")
        database.execSQL("ALTER TABLE tmp RENAME TO messages")
    }
}
