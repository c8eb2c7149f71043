/*
 * Room type converters between Jid and its string form. A null column reads back as null, and any
 * other string goes through Jid.parse.
 */
package d.a.a.a.l0.g.i

import androidx.room.TypeConverter
import app.jingle.session.Jid

class JidConverter {
    @TypeConverter
    fun parseJid(jidString: String?): Jid? {
        if (jidString == null) {
            return null
        }
        return Jid.parse(jidString)
    }

    @TypeConverter
    fun jidToString(jid: Jid?): String {
        return jid.toString()
    }

    /** [parseJid] under the names the query loaders call. */
    fun fromString(jidString: String?): Jid? = parseJid(jidString)

    fun toJid(jidString: String?): Jid? = parseJid(jidString)
}
