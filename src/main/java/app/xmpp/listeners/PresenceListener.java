package app.xmpp.listeners;

import com.tordevia.swiss.securium.model.room.Account;
import app.xmpp.stanza.PresenceStanza;

/**
 * Receives the presence stanzas of an account's connection; by default it ignores them.
 */
public interface PresenceListener extends BaseListener {
    /**
     * The empty default lets listeners leave this method out.
     */
    default void onPresence(Account account, PresenceStanza presence) {
    }
}
