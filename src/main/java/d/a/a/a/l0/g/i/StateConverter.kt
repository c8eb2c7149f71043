/*
 * Room type converters that store Contact.Status as its ordinal. Any stored number outside the
 * constants' index range, negative numbers included, reads back as OFFLINE instead of throwing.
 */
package d.a.a.a.l0.g.i

import androidx.room.TypeConverter
import chat.message.model.Contact

class StateConverter {
    @TypeConverter
    fun stateFromOrdinal(ordinal: Int): Contact.Status {
        return try {
            Contact.Status.values()[ordinal]
        } catch (e: IndexOutOfBoundsException) {
            Contact.Status.OFFLINE
        }
    }

    @TypeConverter
    fun ordinalOfState(status: Contact.Status): Int {
        return status.ordinal
    }

    /** [stateFromOrdinal] under the names the query loaders call. */
    fun fromInt(ordinal: Int): Contact.Status = stateFromOrdinal(ordinal)

    fun toStatus(ordinal: Int): Contact.Status = stateFromOrdinal(ordinal)
}
