/*
 * Callback that receives an account together with one string value.
 */
package app.xmpp.listeners;

import com.tordevia.swiss.securium.model.room.Account;

public interface AccountStringListener {
    void onAccountString(final Account account, final String string);
}
