/*
 * BaseListener subtype that receives a message stanza with its account.
 */
package app.xmpp.listeners;

import com.tordevia.swiss.securium.model.room.Account;
import app.xmpp.stanza.MessageStanza;

public interface MessageListener extends BaseListener {
    void onMessage(Account account, MessageStanza stanza);
}
