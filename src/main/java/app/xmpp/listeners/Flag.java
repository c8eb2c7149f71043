package app.xmpp.listeners;

import com.tordevia.swiss.securium.model.room.Account;
import app.xmpp.stanza.Stanza;

/**
 * Told when a stanza has been written to the server.
 */
public interface Flag {
    void onSent(Account account, Stanza stanza);
}
