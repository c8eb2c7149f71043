package d.r.a.d;

import java.util.Date;

/**
 * Stand-in for ChatKit's DateFormatter.Formatter (renamed d.r.a.d.a; not served): the text a row
 * shows for a date.
 */
public interface a {
    String formatDate(Date date);
}
