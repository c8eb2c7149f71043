package d.a.a.a.l0.g.i

import androidx.room.TypeConverter
import com.tordevia.swiss.securium.xmpp.XmppConnection

class PresenceStatusConverter {
    @TypeConverter
    fun statusFromOrdinal(ordinal: Int): XmppConnection.PresenceStatus {
        return try {
            // Stored values are enum ordinals, so reordering or inserting PresenceStatus constants
            // changes how existing rows read back.
            XmppConnection.PresenceStatus.values()[ordinal]
        } catch (e: IndexOutOfBoundsException) {
            // An ordinal beyond the current constants falls back to OFFLINE.
            XmppConnection.PresenceStatus.OFFLINE
        }

    }

    @TypeConverter
    fun ordinalOfStatus(status: XmppConnection.PresenceStatus): Int {
        return status.ordinal
    }
}
