/*
 * Receives an account and the connection state reported for it, as a callback.
 */
package app.xmpp.listeners;

import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppConnection;

public interface ConnectionResultListener {
    void onConnectionResult(Account account, XmppConnection.ConnectionState connectionResult);
}
