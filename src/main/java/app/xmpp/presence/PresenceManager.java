package app.xmpp.presence;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.otr.PresenceStatus;
import chat.message.model.Contact;

/**
 * Keeps the account's presence and its contacts' presence current: publish sends the account's
 * own presence for the app's state, update asks the server for each contact's presence again
 * (after the presence cache was cleared).
 */
public class PresenceManager {
    public final XmppConnectionService service;

    public PresenceManager(XmppConnectionService service) {
        this.service = service;
    }

    public void publish(Account account) {
        // The status is read from the app's state on every call, and no push token is sent with
        // it.
        PresenceStatus status = SecuriumApplication.instance.appState.getState().toPresence();
        service.sendPresenceStatus(account, status, null);
    }

    public void update(Account account) {
        // Probes are skipped when the account is not connected.
        if (account == null || !service.isAccountConnected(account)) {
            return;
        }
        // The contacts are read and probed on the service's executor, one probe per stored
        // contact.
        service.executor.execute(() -> {
            for (Contact contact : AppDatabase.Companion.getSessionDao().getContacts(account.accountId)) {
                service.sendPresence(account, service.getPresenceBuilder().probe(contact.jid.bareJid));
            }
        });
    }

    /** Probes again the contacts of the current account, when accountId names it. */
    public void updateContact(String accountId) {
        Account account = service.currentAccount;
        // Requests for any other account are ignored.
        if (account != null && account.accountId.equals(accountId)) {
            update(account);
        }
    }
}
