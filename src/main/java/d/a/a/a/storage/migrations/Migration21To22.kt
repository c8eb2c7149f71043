/*
 * Creates link_previews, keyed by message, conversation and preview id, so one message can have
 * several previews. Its composite foreign key matches the messages primary key, and previews are
 * deleted along with their message.
 */
package d.a.a.a.storage.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Database migration for storing link previews
 */
class Migration21To22: Migration(21, 22) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE link_previews (id INTEGER NOT NULL,message_id TEXT NOT NULL,conv_id TEXT NOT NULL,link TEXT NOT NULL,title TEXT,type TEXT,image TEXT,url TEXT,site_name TEXT,description TEXT,date_loaded TEXT NOT NULL, PRIMARY KEY(message_id, conv_id, id),CONSTRAINT fk_message_id FOREIGN KEY (message_id, conv_id) REFERENCES messages(id, conversation_id) ON DELETE CASCADE)")
    }
}
