package d.a.a.a.l0.g.i

import androidx.room.TypeConverter
import com.tordevia.swiss.securium.xmpp.XmppConnection

class PresenceStatusConverter {
    @TypeConverter
    fun statusFromOrdinal(ordinal: Int): XmppConnection.ConnectionState {
        return try {
            // Stored values are enum ordinals, so reordering or inserting ConnectionState constants
            // changes how existing rows read back.
            XmppConnection.ConnectionState.values()[ordinal]
        } catch (e: IndexOutOfBoundsException) {
            // An ordinal beyond the current constants falls back to OFFLINE.
            XmppConnection.ConnectionState.OFFLINE
        }

    }

    @TypeConverter
    fun ordinalOfStatus(status: XmppConnection.ConnectionState): Int {
        return status.ordinal
    }
}
