package d.a.a.a.storage.migrations

import m.w.p.a
import m.y.a.b

/**
 * Database migration for store quoted messages
 */
class Migration22To23: a(22, 23) {
    override fun a(database: b) {
        // Nullable, since existing messages quote nothing.
        database.b("ALTER TABLE messages ADD COLUMN quoted_msg_id TEXT")
    }
}
