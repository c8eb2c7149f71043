package d.r.a.a.d;

/**
 * Stand-in for the ChatKit fork's IUser (renamed d.r.a.a.d.c; ChatKit is not served): a chat
 * participant as the dialogs list names it. a() is the participant's id line, b() the name shown.
 * Kotlin models implement it without overriding, so both have defaults.
 */
public interface c {
    default String a() {
        return b();
    }

    default String b() {
        return String.valueOf(this);
    }

    default String getDisplayName() {
        return a();
    }

    default String getDisplayText() {
        return b();
    }
}
