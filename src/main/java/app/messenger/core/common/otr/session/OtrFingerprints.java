package app.messenger.core.common.otr.session;

import java.security.PublicKey;
import java.util.Locale;

import app.crypto.state.AvatarFetcher;
import app.otr.OtrFingerprint;
import chat.message.model.Conversation;
import net.java.otr4j.OtrException;
import net.java.otr4j.crypto.OtrCryptoEngineImpl;
import net.java.otr4j.session.Session;

/**
 * OTR fingerprints of the account's own key and of the contact's key in the running session.
 */
public final class OtrFingerprints {

    private OtrFingerprints() {
    }

    /** Null when the account has no OTR session yet. */
    public static String getOwnFingerprint(String accountId) {
        // Any of the account's sessions will do, since only its local key pair is read.
        Session session = AvatarFetcher.instance.anySessionOf(accountId);
        if (session == null) {
            return null;
        }
        try {
            return fingerprintOf(session.getLocalKeyPair().getPublic());
        } catch (OtrException e) {
            return null;
        }
    }

    /** Null until the session with the contact has the contact's key. */
    public static OtrFingerprint getRemoteFingerprint(Conversation conversation) {
        Session session = AvatarFetcher.instance.sessionFor(AvatarFetcher.instance.keyOf(conversation));
        if (session == null) {
            return null;
        }
        // Null until the contact's key has arrived, and fingerprintOf then returns null.
        PublicKey key = session.getRemotePublicKey();
        String value = fingerprintOf(key);
        if (value == null) {
            return null;
        }
        // Pairs the fingerprint with the resource of the session's contact.
        return new OtrFingerprint(value, AvatarFetcher.resourceOf(session.getSessionID()));
    }

    public static String fingerprintOf(PublicKey key) {
        if (key == null) {
            return null;
        }
        try {
            return new OtrCryptoEngineImpl().getFingerprint(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** Upper case, in groups of eight: "0123ABCD 4567EF01 ...". */
    public static String format(String fingerprint) {
        // A fixed locale keeps the result the same whatever the device language. A null
        // fingerprint throws here.
        String upper = fingerprint.toUpperCase(Locale.ENGLISH);
        StringBuilder text = new StringBuilder();
        // Example: "0123abcd45" becomes "0123ABCD 45", so the last group is shorter when the
        // length isn't a multiple of eight. An empty string gives "".
        for (int i = 0; i < upper.length(); i += 8) {
            if (i > 0) {
                text.append(' ');
            }
            text.append(upper, i, Math.min(i + 8, upper.length()));
        }
        return text.toString();
    }
}
