/*
 * BaseListener subtype that receives an IQ stanza with its account.
 */
package app.xmpp.listeners;

import com.tordevia.swiss.securium.model.room.Account;
import app.xmpp.stanza.IqStanza;

public interface IqResultListener extends BaseListener {
    void onIqResult(Account account, IqStanza request);
}
