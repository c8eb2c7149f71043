package app.xmpp.listeners;

import com.tordevia.swiss.securium.model.room.Account;

/**
 * Told when an account's connection has logged in and bound its resource.
 */
public interface Listener {
    void onConnected(Account account);

}
