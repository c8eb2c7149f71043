package d.a.a.a.storage.migrations

import m.w.p.a
import m.y.a.b

/**
 * Database migration adding the anonymous call flag to contacts
 */
class Migration19To20: a(19, 20) {
    override fun a(database: b) {
        // The NOT NULL DEFAULT 0 lets existing contacts take the new column with no backfill.
        database.b("ALTER TABLE contacts ADD COLUMN is_anonymous_call INTEGER NOT NULL DEFAULT 0")
    }
}
