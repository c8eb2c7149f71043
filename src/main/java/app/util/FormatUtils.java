package app.util;

import app.jingle.session.Jid;

/**
 * Names shown for addresses that have no display name of their own.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /** The local part of the JID, or its domain for a bare domain JID. */
    public static String displayNameFromJid(Jid jid) {
        return m.a0.l_2.a(jid);
    }

    /** As displayNameFromJid, for a JID given as text ("alice@host/res" gives "alice"). */
    public static String displayNameFromJidString(String jid) {
        // Parses the text first, so an address gives the same name whether passed as text or as a
        // Jid.
        return displayNameFromJid(Jid.fromString(jid));
    }
}
