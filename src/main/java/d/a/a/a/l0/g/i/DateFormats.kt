/*
 * Room type converters between Date and text in the form yyyy-MM-dd HH:mm:ss Z with English names.
 * Both directions share one SimpleDateFormat, created by whichever call comes first. They use it
 * only while holding the DateFormats class lock, because SimpleDateFormat is not thread-safe.
 */
package d.a.a.a.l0.g.i

import androidx.room.TypeConverter
import m.a0.l_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateFormats {
    @TypeConverter
    fun formatDate(date: Date?): String? {
        if (date == null)
            return null
        synchronized(DateFormats::class.java) {
            if (l_2.d_4 == null) {
                l_2.d_4 = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z",
                    Locale.ENGLISH
                )
            }
            return l_2.d_4.format(date)
        }
    }

    @TypeConverter
    fun parseDate(date: String?): Date? {
        if (date == null)
            return null
        synchronized(DateFormats::class.java) {
            if (l_2.d_4 == null) {
                l_2.d_4 = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z",
                    Locale.ENGLISH
                )
            }
            // Text that does not parse reads back as null instead of failing the query.
            return try {
                l_2.d_4.parse(date)
            } catch (e: Exception) {
                null
            }
        }

    }
}
