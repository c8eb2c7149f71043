/*
 * Adds a nullable quoted_msg_id column to messages; rows that already exist hold NULL there.
 */
package d.a.a.a.storage.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Database migration for store quoted messages
 */
class Migration22To23: Migration(22, 23) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE messages ADD COLUMN quoted_msg_id TEXT")
    }
}
