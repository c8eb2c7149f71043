/*
 * Adds a nullable draft text column to conversations; existing rows get NULL, and no data is
 * copied.
 */
package d.a.a.a.storage.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Database migration for store drafts locally
 */
class Migration20To21: Migration(20, 21) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE conversations ADD COLUMN draft TEXT")
    }
}
