package app.chat.viewholder

import android.text.format.DateUtils
import com.tordevia.swiss.securium.application.SecuriumApplication
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/** The dates of the message list: a header per day, the time on each message. */
class MessageDates {
    /**
     * Formats in the default locale as it was when this object was made.
     */
    private val time: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)

    /** Whether both dates fall on the same calendar day. */
    fun isEqual(first: Date, second: Date): Boolean {
        val a = Calendar.getInstance().apply { this.time = first }
        val b = Calendar.getInstance().apply { this.time = second }
        // The day of year alone would match the same date in other years, so the year is checked
        // too. Both use the default time zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    fun formatHeaderDate(date: Date): String =
            DateUtils.formatDateTime(SecuriumApplication.instance, date.time,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY)

    fun formatMessageDate(date: Date): String = time.format(date)
}
