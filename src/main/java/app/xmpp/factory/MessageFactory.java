package app.xmpp.factory;

import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.xml.XmlElement;
import app.xmpp.stanza.MessageStanza;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;
import utils.extensions.ActivityNavigator;

/**
 * Builds the message stanzas the service sends: chat messages with their markers, receipts,
 * error replies, invites and the app's own notices.
 */
public class MessageFactory {
    public static final String NS_MARKERS = "urn:xmpp:chat-markers:0";
    public static final String NS_RECEIPTS = "urn:xmpp:receipts";
    public static final String NS_SECURIUM = "ch.securium.swiss";

    public final XmppConnectionService service;

    public MessageFactory(XmppConnectionService service) {
        this.service = service;
    }

    /** A chat marker (XEP-0333) or receipt for the message with the given id. */
    public MessageStanza createMarker(String to, String id, String marker, String xmlns) {
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(0, null);
        stanza.setAttribute("to", to);
        // The stanza gets a fresh id of its own, and the marked message's id goes on the marker
        // child, so the two never collide.
        stanza.setAttribute("id", UUID.randomUUID().toString());
        stanza.addChild(marker, xmlns).setAttribute("id", id);
        // The store hint asks the server to archive the marker even though it has no body.
        stanza.addChild("store", "urn:xmpp:hints");
        return stanza;
    }

    /** The "received" marker or receipt (XEP-0184) answering a received message. */
    public MessageStanza createMarker(MessageStanza received, String xmlns) {
        String from = received.getAttribute("from");
        // The received stanza's id names the message being answered, and its sender becomes the
        // recipient.
        return createMarker(from, received.getId(), "received", xmlns);
    }

    /** Told the sender a message could not be handled. */
    public MessageStanza createErrorReply(MessageStanza received) {
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(4, null);
        stanza.setAttribute("to", received.getAttribute("from"));
        // The error keeps the received id so the sender can match it to the message it sent.
        stanza.setAttribute("id", received.getId());
        XmlElement error = stanza.addChild("error");
        // The "cancel" error type tells the sender not to retry.
        error.setAttribute("type", "cancel");
        error.addChild("service-unavailable", "urn:ietf:params:xml:ns:xmpp-stanzas");
        return stanza;
    }

    /** Asks the peer whether it is ready for a call; the text is shown to older clients. */
    public MessageStanza createReadyRequest(String to, String text) {
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(0, null);
        stanza.setAttribute("to", to);
        stanza.setAttribute("id", UUID.randomUUID().toString());
        stanza.setBody(text);
        stanza.addChild("ready-check", NS_SECURIUM);
        return stanza;
    }

    /** Marks the current call's message as received, so the caller learns this side is back. */
    public MessageStanza createCallMarker(String to, String id) {
        // The call's id is answered with a plain "received" chat marker.
        return createMarker(to, id, "received", NS_MARKERS);
    }

    /**
     * A chat message of the conversation: the message's uuid is the stanza id, so markers and
     * acks find it again. A resent message keeps its original time as a delay stamp.
     */
    public MessageStanza createMessage(Conversation conversation, ChatMessage message, boolean resend) {
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(conversation.type == 1 ? 3 : 0, null);
        // Addressed to the bare JID, so the server chooses which of the contact's resources get
        // the message.
        stanza.setAttribute("to", conversation.getJid().bareJid);
        stanza.setAttribute("id", message.uuid);
        if (message.text != null) {
            stanza.setBody(message.text);
        }
        // Both the marker hint and the receipt request are added, so a peer that supports either
        // one reports back.
        stanza.addChild("markable", NS_MARKERS);
        stanza.addChild("request", NS_RECEIPTS);
        if (message.replyToId != null) {
            stanza.addChild("reply", ActivityNavigator.NS_REPLY).setAttribute("id", message.replyToId);
        }
        if (message.mediaUrl != null) {
            // A plain message's file carries no mime type.
            addFile(stanza, message, message.mediaUrl, null);
        }
        if (resend) {
            // A resent message carries its original send time in UTC, not the time of the resend.
            stanza.addChild("delay", "urn:xmpp:delay").setAttribute("stamp", formatStamp(message.timestamp));
        }
        return stanza;
    }

    /** An OTR-encrypted message: the body carries the payload, the key names the session. */
    public MessageStanza createEncryptedMessage(Conversation conversation, ChatMessage message, String payload,
                                                String key, boolean resend) {
        // Markers, receipt request, reply, file and delay all come from createMessage; only the
        // body is then set to the payload.
        MessageStanza stanza = createMessage(conversation, message, resend);
        stanza.setBody(payload);
        XmlElement encryption = stanza.addChild("encryption", "urn:xmpp:eme:0");
        encryption.setAttribute("namespace", "urn:xmpp:otr:0");
        if (key != null) {
            encryption.setAttribute("key", key);
        }
        // The no-copy hint asks the server not to copy this message to the account's other
        // resources.
        stanza.addChild("no-copy", "urn:xmpp:hints");
        return stanza;
    }

    /** A message carrying a file already uploaded to the file server at path. */
    public MessageStanza createAvatarMessage(Conversation conversation, ChatMessage message, String path,
                                             String mimeType, boolean resend) {
        MessageStanza stanza = createMessage(conversation, message, resend);
        // createMessage already adds a file when mediaUrl is set. In that case path and mimeType
        // are unused, and the stanza keeps a single file element.
        if (stanza.findChild("file", ActivityNavigator.NS_FILE) == null) {
            addFile(stanza, message, path, mimeType);
        }
        return stanza;
    }

    /**
     * Tells the account's other devices that the conversation was archived or restored; with no
     * to the server hands it to the account's own resources.
     */
    public MessageStanza createArchived(Conversation conversation, boolean archived) {
        MessageStanza stanza = new MessageStanza();
        // The stanza has no "to", so it reaches only the account's own resources.
        stanza.setMessageType(2, null);
        stanza.setAttribute("id", UUID.randomUUID().toString());
        XmlElement archive = stanza.addChild("archive", NS_SECURIUM);
        archive.setAttribute("jid", conversation.getJid().bareJid);
        // Written as "true" or "false".
        archive.setAttribute("archived", String.valueOf(archived));
        return stanza;
    }

    /** A direct invitation (XEP-0249) to the group chat room. */
    /**
     * A mediated invite (XEP-0045 7.8.2): sent to the room, which hands it on to the contact; the
     * label (the inviter's name for the group) goes as the reason, which the invitee keeps.
     */
    public MessageStanza createInvite(Conversation conversation, String contact, String label) {
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(2, null);
        stanza.setAttribute("to", conversation.getJid().getBareJid());
        stanza.setAttribute("id", UUID.randomUUID().toString());
        XmlElement invite = stanza.addChild("x", "http://jabber.org/protocol/muc#user").addChild("invite");
        invite.setAttribute("to", contact);
        if (label != null) {
            // A reason is added only when a label is given.
            invite.addChild("reason").content = label;
        }
        return stanza;
    }

    /**
     * The key and mime-type are written only when present, and the duration only when it is
     * positive. The media type is written as its number.
     */
    public static void addFile(MessageStanza stanza, ChatMessage message, String url, String mimeType) {
        XmlElement file = stanza.addChild("file", ActivityNavigator.NS_FILE);
        file.setAttribute("url", url);
        file.setAttribute("media-type", String.valueOf(message.mediaType));
        if (message.mediaKey != null) {
            file.setAttribute("key", message.mediaKey);
        }
        if (mimeType != null) {
            file.setAttribute("mime-type", mimeType);
        }
        if (message.durationSeconds > 0) {
            file.setAttribute("duration", String.valueOf(message.durationSeconds));
        }
    }

    /**
     * A new formatter is made on every call because SimpleDateFormat is not thread-safe. The time
     * is UTC with milliseconds, and Locale.US keeps the digits ASCII.
     */
    public static String formatStamp(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
