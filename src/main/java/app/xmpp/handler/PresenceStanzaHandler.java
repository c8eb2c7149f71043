/*
 * Keeps room occupancy and contact presence in step with incoming presence stanzas. Presence with
 * either room namespace goes to the room state of the stored conversation matching the sender's
 * bare JID. Other presence from known contacts updates a per-resource presence cache, clears
 * typing when they go offline, notifies the service, and saves the contact's combined status when
 * it changes. Presence from the account's own JID and from unknown contacts is ignored.
 */
package app.xmpp.handler;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import chat.message.model.Contact;
import chat.message.model.Conversation;
import app.presence.ChatStateStore;
import app.presence.PresenceCache;
import app.xml.XmlElement;
import app.jingle.session.Jid;
import app.xmpp.listeners.PresenceListener;
import app.xmpp.stanza.PresenceStanza;

import utils.extensions.ActivityNavigator;

public class PresenceStanzaHandler extends XmppStanzaHandler implements PresenceListener {
    public PresenceStanzaHandler(XmppConnectionService service) {
        super(service);
    }

    public final void forwardPresence(PresenceStanza packet, Account account) {
        String conversationId = packet.getFrom().bareJid;
        // Room presence for a JID with no stored conversation is dropped.
        Conversation conversation = AppDatabase.Companion.getCallDao().find(account.accountId, conversationId);
        if (conversation != null) {
            this.service.getMucManager()
                .getRoomState(conversation)
                .processPresence(packet);
        }
    }

    public void onPresence(Account account, PresenceStanza stanza) {
        if (stanza.findChildNs("x", "http://jabber.org/protocol/muc#user") != null) {
            forwardPresence(stanza, account);
        } else if (stanza.findChildNs("x", "http://jabber.org/protocol/muc") != null) {
            forwardPresence(stanza, account);
        } else if (stanza.getFrom() != null) {
            Jid jabberId = stanza.getFrom();
            String type = stanza.getAttribute("type");

            // The account's own presence, from any of its resources, is skipped.
            if (!ActivityNavigator.jidsEqual(jabberId, account.getJid(), true)) {
                Contact contact = AppDatabase.Companion.getSessionDao().find(account.accountId, stanza.getFrom().bareJid);

                if (contact != null) {
                    String resourceId = jabberId.resource;

                    // A missing type counts as available. Only a full JID updates the cache, and a
                    // show value of away maps to AWAY, otherwise ONLINE.
                    if (type == null || type.equals("available")) {
                        // status online
                        if (!jabberId.isBare()) {
                            Contact.Status status = Contact.Status.ONLINE;
                            XmlElement showElement = stanza.findChild("show");
                            if (showElement != null && "away".equals(showElement.content)) {
                                status = Contact.Status.AWAY;
                            }
                            PresenceCache.instance.setStatus(contact, resourceId, status);
                            this.service.onPresenceChanged(account, contact, jabberId.resource, Contact.Status.ONLINE);
                        }
                    } else if (type.equals("unavailable")) {
                        // status offline
                        if (jabberId.isBare()) {
                            // A bare unavailable presence clears every resource of the contact,
                            // while a full one removes only that resource. In both cases the
                            // contact stops typing in every conversation.
                            PresenceCache.instance.clearContact(contact);
                        } else {
                            PresenceCache.instance.removeStatus(contact, resourceId);
                        }
                        ChatStateStore.getInstance().removeUserFromAll(account.accountId, contact.jid.bareJid);
                        this.service.onPresenceChanged(account, contact, jabberId.resource, Contact.Status.OFFLINE);
                    }

                    // The combined status is recomputed from the cache after any type, and the
                    // contact is written only when it differs from the stored value.
                    Contact.Status status = PresenceCache.instance.getStatus(contact);

                    if (contact.status != status) {
                        contact.status = status;
                        AppDatabase.Companion.getSessionDao().update(contact);
                    }
                }
            }
        }
    }
}
