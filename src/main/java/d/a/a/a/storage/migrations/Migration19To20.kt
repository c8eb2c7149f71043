package d.a.a.a.storage.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Database migration adding the anonymous call flag to contacts
 */
class Migration19To20: Migration(19, 20) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The NOT NULL DEFAULT 0 lets existing contacts take the new column with no backfill.
        database.execSQL("ALTER TABLE contacts ADD COLUMN is_anonymous_call INTEGER NOT NULL DEFAULT 0")
    }
}
