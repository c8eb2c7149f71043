package d.r.a.a.d;

import java.util.Date;

/**
 * Stand-in for the ChatKit fork's IMessage (renamed d.r.a.a.d.d_2; not served): the last message
 * of a dialog row. e() is the text the row shows (also as getDisplayText()), f() the time it was
 * sent (none by default).
 */
public interface d_2 {
    String e();

    default Date f() {
        return null;
    }

    default String getDisplayText() {
        return e();
    }
}
