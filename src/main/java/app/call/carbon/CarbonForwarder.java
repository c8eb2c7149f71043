/*
 * Sends private chat messages that are kept out of carbon copies and permanent storage, and queues
 * those that cannot go out yet. sendMessage builds the stanza and hands it to trySend; on failure
 * it goes into pendingMessages. When a contact's presence changes, onContactChanged calls
 * flushPending, which retries each queued message addressed to that contact's online resource and
 * removes the ones trySend accepts. Every read or write of the queue is synchronized on the list
 * itself, so enqueueing, flushing and clearing never interleave.
 */
package app.call.carbon;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.crypto.state.OtrEventMarker;
import app.presence.PresenceCache;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;
import app.xmpp.stanza.MessageStanza;
import chat.message.model.Contact;

import app.jingle.session.Jid;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import m.a0.l_2;

public class CarbonForwarder implements OtrEventMarker {
    /**
     * Messages waiting for a retry, in the order they were queued; always lock this list before
     * touching it.
     */
    public final List<MessageStanza> pendingMessages = new LinkedList<>();

    /**
     * Used by trySend to decide whether the account is connected before anything is sent.
     */
    public final ChatService deliveryChecker;

    public CarbonForwarder(ChatService deliveryChecker) {
        this.deliveryChecker = deliveryChecker;
    }

    /**
     * Sends a private, non-stored message from the account to 'toJid/toResource',
     * or queues it when it cannot be sent now.
     *
     * @param accountId   account id
     * @param toJid       message 'to' field value, without resource part
     * @param toResource  resource for whom we should send this message
     * @param messageText message body
     */
    public void sendMessage(String accountId, String toJid, String toResource, String messageText) {
        Account account = AppDatabase.Companion.getAccountDao().getAccountById(accountId);
        // An unknown account ends the call silently; nothing is sent or queued.
        if (account == null) {
            return;
        }

        MessageStanza message = new MessageStanza();
        message.setAttribute("from", account.getJid().fullJid);
        // The full address is rebuilt from its parts, e.g. "a@host" and "phone" give
        // "a@host/phone", which flushPending later parses back to match contact and resource.
        message.setAttribute("to", toJid + "/" + toResource);
        message.setBody(messageText);
        // add carbons tag
        message.addChild("private", "urn:xmpp:carbons:2");
        message.addChild("no-copy", "urn:xmpp:hints");
        message.addChild("no-permanent-store", "urn:xmpp:hints");
        message.setMessageType(0, null);
        // Only a message refused by trySend is queued; an accepted one is not kept anywhere.
        if (!trySend(account, message)) {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Drops every queued message without trying to send it.
     */
    public void clearPending() {
        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
    }

    /**
     * Holds the queue lock for the whole pass, including the sends, so a concurrent sendMessage
     * waits until the flush ends. Messages skipped or refused stay queued for a later call.
     */
    public void flushPending(Account account, Contact contact) {
        synchronized (pendingMessages) {
            Iterator<MessageStanza> iterator = pendingMessages.iterator();
            while (iterator.hasNext()) {
                MessageStanza message = iterator.next();
                // The stored "to" attribute is the only record of the recipient, so it is parsed
                // back into a Jid for the checks below.
                Jid jid = Jid.parse(message.getAttribute("to"));
                if (!l_2.a(contact.jid, jid, true)) {
                    continue;
                }
                // A message whose resource the presence cache does not report online is left in
                // the queue.
                if (!PresenceCache.getInstance().isOnline(contact, jid.getResource())) {
                    continue;
                }
                if (trySend(account, message)) {
                    // Removing through the iterator is what allows deleting entries during the
                    // loop without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Succeeds only when the account is connected and l_2.a holds for the account's JID and the
     * message's sender.
     */
    public final boolean trySend(Account account, MessageStanza message) {
        if (deliveryChecker.isAccountConnected(account) && l_2.a(account.getJid(), message.getFrom(), true)) {
            ChatService service = ChatServiceRegistry.getListener();
            // The carbon is sent only if the registered listener is an XmppConnectionService.
            if (service instanceof XmppConnectionService) {
                ((XmppConnectionService) service).sendCarbon(account, message);
            }
            // True is returned once the two checks pass, whatever type the registered listener
            // has, so callers treat the message as handled.
            return true;
        }
        return false;
    }

    /** A contact's presence changed: messages queued for it are tried again. */
    public void onContactChanged(Account account, Contact contact) {
        flushPending(account, contact);
    }
}
