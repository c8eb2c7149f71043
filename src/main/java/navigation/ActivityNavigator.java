package navigation;

import com.tordevia.swiss.securium.model.room.Account;

import app.jingle.session.Jid;

/**
 * Which archive opponents the history sync passes over.
 */
public class ActivityNavigator {

    /**
     * The account itself, and addresses outside the account's own domain (group chat rooms live
     * on a component, whose history the room serves), are skipped. A jid that does not parse
     * throws NullPointerException, as the caller expects.
     */
    public static boolean shouldSkip(Account account, String jid) {
        Jid parsed = Jid.parse(jid);
        Jid own = account.getJid();
        // Bare jids are compared, so any resource of the account's own address is skipped too.
        if (parsed.bareJid.equals(own.bareJid)) {
            return true;
        }
        // Domains compare without regard to case. A different domain is skipped and the account's
        // own domain is kept.
        return !parsed.domain.equalsIgnoreCase(own.domain);
    }
}
