/*
 * Checks how DateFormatter.formatDate picks a format from how far the date is from now. It gives a
 * time for today, month and day for another day this year, and the short date for another year.
 */
package app.util.datetime;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateFormatterTest {

    @Test
    public void todayShowsTimeThisYearMonthAndDayOtherwiseTheShortDate() {
        DateFormatter formatter = new DateFormatter();
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();
        assertEquals(formatter.timeFormat.format(now), formatter.formatDate(now));

        // Moves to the first day of the year, or to the second if today is the first, so the date
        // differs from today but keeps the year.
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
        Date sameYear = c.getTime();
        assertEquals(formatter.monthDayFormat.format(sameYear), formatter.formatDate(sameYear));

        c.add(Calendar.YEAR, -1);
        Date lastYear = c.getTime();
        assertEquals(formatter.shortDateFormat.format(lastYear), formatter.formatDate(lastYear));
    }
}
