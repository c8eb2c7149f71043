/*
 * Turns a Date into a short display string whose detail depends on how near it is to now: time of
 * day for today, month and day for other dates in the current year, and a numeric short date for
 * any other year. The three formats are built once in the constructor from the default locale, and
 * formatDate reuses the two Calendar fields, overwriting both on every call.
 */
package app.util.datetime;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a date.
 * Shows: Hour:Minutes if the date is today
 * Month Day: if in current year
 * Full date otherwise
 */
public class DateFormatter {
    /**
     * Reused by every formatDate call; both use the default time zone, which decides where a day
     * starts.
     */
    public Calendar nowCalendar = Calendar.getInstance();
    public Calendar dateCalendar = Calendar.getInstance();
    public java.text.DateFormat timeFormat;
    public java.text.DateFormat monthDayFormat;
    public java.text.DateFormat shortDateFormat;

    @SuppressLint("SimpleDateFormat")
    public DateFormatter() {
        // getBestDateTimePattern reorders and punctuates each skeleton for the locale; the locale
        // is read only here, so a later locale change needs a new instance.
        timeFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "HHmm"), Locale.getDefault());
        monthDayFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd"), Locale.getDefault());
        shortDateFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMddyy"), Locale.getDefault());
    }

    public String formatDate(Date dateUtc) {
        dateCalendar.setTimeInMillis(dateUtc.getTime());
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        // Same day means equal year and equal day of year; a date on the same day of year in
        // another year falls through to the short date.
        if (nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) && nowCalendar.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR)) {
            return timeFormat.format(dateCalendar.getTime());
        } else if (nowCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) {
            return monthDayFormat.format(dateCalendar.getTime());
        } else {
            return shortDateFormat.format(dateCalendar.getTime());
        }
    }
}
