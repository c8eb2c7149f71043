package app.xmpp.listeners;

import com.tordevia.swiss.securium.model.room.Account;
import app.xmpp.stanza.MessageStanza;

/**
 * Told once how a sent stanza ended: the reply carrying its id (an error bounce, say), or null
 * when the server acknowledged it without one.
 */
public interface StanzaListener extends BaseListener {
    /**
     * Implementations must accept a null response.
     */
    void onResponse(Account account, MessageStanza response);
}
