package d.a.a.a.storage.migrations

import m.w.p.a
import m.y.a.b

/**
 * Database migration for storing link previews
 */
class Migration21To22: a(21, 22) {
    override fun a(database: b) {
        // Previews are keyed by message and conversation, and deleting the message deletes its
        // previews; id tells apart several links in one message.
        database.b("CREATE TABLE link_previews (id INTEGER NOT NULL,message_id TEXT NOT NULL,conv_id TEXT NOT NULL,link TEXT NOT NULL,title TEXT,type TEXT,image TEXT,url TEXT,site_name TEXT,description TEXT,date_loaded TEXT NOT NULL, PRIMARY KEY(message_id, conv_id, id),CONSTRAINT fk_message_id FOREIGN KEY (message_id, conv_id) REFERENCES messages(id, conversation_id) ON DELETE CASCADE)")
    }
}
