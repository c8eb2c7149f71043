package d.a.a.a.storage.migrations

import m.w.p.a
import m.y.a.b

/**
 * Database migration for store drafts locally
 */
class Migration20To21: a(20, 21) {
    override fun a(database: b) {
        // Nullable, so existing conversations start with no draft.
        database.b("ALTER TABLE conversations ADD COLUMN draft TEXT")
    }
}
