package m.a0;

/**
 * The app's static helpers, under the name that their callers use.
 */
public final class l_2 {
    private l_2() {
    }

    /** The name shown for a JID that has no display name of its own: its local part, or the domain for a bare domain JID. */
    public static String a(app.jingle.session.Jid jid) {
        return android.text.TextUtils.isEmpty(jid.node) ? jid.domain : jid.node;
    }
}
