package app.xmpp.handler;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import java.util.HashSet;
import java.util.Set;

import app.call.jingle.element.JingleElement;
import app.jingle.session.Jid;
import app.presence.CallManager;
import app.xml.XmlElement;
import app.xmpp.listeners.IqResultListener;
import app.xmpp.stanza.IqStanza;
import chat.message.model.Contact;

/**
 * Answers the iq get/set requests the connection does not handle itself: roster pushes
 * (RFC 6121), the call peers' ready notices and Jingle call signalling; anything else gets
 * service-unavailable.
 */
public class IqHandler extends XmppStanzaHandler implements IqResultListener {

    public static final String NS_ROSTER = "jabber:iq:roster";
    public static final String NS_JINGLE = "urn:xmpp:jingle:1";
    public static final String NS_SECURIUM = "ch.securium.swiss";

    public IqHandler(XmppConnectionService service) {
        super(service);
    }

    @Override
    public void onIqResult(Account account, IqStanza iq) {
        XmlElement roster = iq.findChild("query", NS_ROSTER);
        // A roster query always ends here, even when it is not a push that gets handled.
        if (roster != null && iq.getType() == 0) {
            // A push must come from the account itself (no from, or the own bare JID).
            Jid from = iq.getFrom();
            // A push from any other sender gets no reply and changes nothing.
            if (from == null || from.bareJid.equals(account.getJid().bareJid)) {
                processRosterPush(account, roster);
                // Acknowledged only after the push has been stored.
                service.sendIqWithCallback(account.accountId, iq.createReply(1), null);
            }
            return;
        }
        XmlElement ready = iq.findChild("ready", NS_SECURIUM);
        if (ready != null && iq.getType() == 0 && iq.getFrom() != null) {
            // The callee tells it is reachable (answer to a call push): the call goes on.
            service.sendIqWithCallback(account.accountId, iq.createReply(1), null);
            // An absent version counts as 1.0; "2.5", for example, gives 2.5f.
            float version = 1.0F;
            try {
                if (ready.getAttribute("version") != null) {
                    version = Float.parseFloat(ready.getAttribute("version"));
                }
            } catch (NumberFormatException ignored) {
                // an unreadable version counts as 1.0
            }
            CallManager.INSTANCE.onPeerReady(iq.getFrom(), version);
            return;
        }
        XmlElement resumeReady = iq.findChild("call-resume-ready", NS_SECURIUM);
        if (resumeReady != null && iq.getType() == 0 && iq.getFrom() != null) {
            // The peer can resume the session it names: answered like an accept.
            service.sendIqWithCallback(account.accountId, iq.createReply(1), null);
            String sessionId = resumeReady.getAttribute("session-id");
            // A session id that is missing or not the current call's is acknowledged but otherwise
            // ignored.
            if (sessionId != null && CallManager.INSTANCE.isCurrentCall(sessionId)) {
                CallManager.INSTANCE.onRemoteAccepted(account.accountId, service, iq.getFrom(), sessionId);
            }
            return;
        }
        XmlElement jingle = iq.findChild("jingle", NS_JINGLE);
        if (jingle != null) {
            JingleElement element = new JingleElement();
            // The iq's own attributes are copied onto the Jingle element before parsing, so its
            // handler sees them. No reply is sent from here.
            element.attributes.putAll(iq.attributes);
            element.parse(jingle);
            service.rosterSync.handleIq(account, element);
            return;
        }
        // Other iq types get no reply at all.
        if (iq.getType() == 0 || iq.getType() == 2) {
            IqStanza error = iq.createReply(-1);
            XmlElement errorElement = error.addChild("error");
            errorElement.setAttribute("type", "cancel");
            errorElement.addChild("service-unavailable", "urn:ietf:params:xml:ns:xmpp-stanzas");
            service.sendIqWithCallback(account.accountId, error, null);
        }
    }

    /** Stores a full roster result: the account's contacts become the items listed. */
    public void processRoster(Account account, XmlElement query) {
        // The roster version is updated on the account object before the contacts are synced.
        // Items marked "remove" are simply left out.
        storeVersion(account, query);
        AppDatabase.Companion.getSessionDao().syncContacts(account, readItems(account, query, null));
    }

    /**
     * Stores a roster push: its items are added or updated, and items with subscription "remove"
     * are deleted. A pushed contact replaces the stored contact of the same JID.
     */
    public void processRosterPush(Account account, XmlElement query) {
        storeVersion(account, query);
        // The pushed JIDs join the removed ones, so each stored contact of such a JID is dropped
        // and then replaced by the pushed copy.
        Set<String> removed = new HashSet<>();
        Set<Contact> pushed = readItems(account, query, removed);
        for (Contact contact : pushed) {
            removed.add(contact.jid.bareJid);
        }
        Set<Contact> contacts = new HashSet<>(AppDatabase.Companion.getSessionDao().getContacts(account.accountId));
        // Iterates over a copy so that contacts can be removed while looping.
        for (Contact contact : new HashSet<>(contacts)) {
            if (removed.contains(contact.jid.bareJid)) {
                contacts.remove(contact);
            }
        }
        contacts.addAll(pushed);
        AppDatabase.Companion.getSessionDao().syncContacts(account, contacts);
    }

    private static void storeVersion(Account account, XmlElement query) {
        String version = query.getAttribute("ver");
        // A result without "ver" keeps the previous version.
        if (version != null) {
            account.rosterVersion = version;
        }
    }

    private static Set<Contact> readItems(Account account, XmlElement query, Set<String> removed) {
        Set<Contact> contacts = new HashSet<>();
        for (XmlElement item : query.getChildren("item")) {
            String jid = item.getAttribute("jid");
            // An item without a jid is skipped.
            if (jid == null) {
                continue;
            }
            String subscription = item.getAttribute("subscription");
            if ("remove".equals(subscription)) {
                if (removed != null) {
                    // Stored as a bare JID, so full-JID items match the contacts stored by bare
                    // JID.
                    removed.add(Jid.parse(jid).bareJid);
                }
                continue;
            }
            // New contacts start OFFLINE, and the name may be null.
            contacts.add(new Contact(account.accountId, item.getAttribute("name"), Jid.parse(jid).toBareJid(),
                    subscriptionCode(subscription), Contact.Status.OFFLINE, null, null, null, false, false, 0L));
        }
        return contacts;
    }

    /** none 0, to 1, from 2, both 3. */
    public static int subscriptionCode(String subscription) {
        // A null, "none", "remove" or any unknown value gives 0; for example, "both" gives 3.
        if ("to".equals(subscription)) {
            return 1;
        }
        if ("from".equals(subscription)) {
            return 2;
        }
        if ("both".equals(subscription)) {
            return 3;
        }
        return 0;
    }
}
