package d.r.a.a.d;

/**
 * Stand-in for the ChatKit fork's IDialog (renamed d.r.a.a.d.a; not served): one row of the
 * dialogs list. a() id, b() photo url, c() name, d() last message, e() unread count. The app's
 * models override what they have; the row leaves a view as it is where a value is missing.
 */
public interface a {
    default String a() {
        return null;
    }

    default String b() {
        return null;
    }

    default String c() {
        return null;
    }

    default d_2 d() {
        return null;
    }

    default int e() {
        return 0;
    }
}
