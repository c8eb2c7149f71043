package app.navigation;

import java.util.UUID;

import app.xml.XmlElement;
import app.xmpp.stanza.MessageStanza;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;
import app.xmpp.factory.MessageFactory;

/**
 * Builds the message of a file shared through the cloud file server (stanza type "csfile").
 */
public class ActivityNavigator {

    /**
     * The message's uuid is the stanza id; with indicateReceived the peer is asked for a receipt;
     * a resent message keeps its original time as a delay stamp.
     */
    public static MessageStanza createCloudFileMessage(Conversation conversation, ChatMessage message,
                                                       boolean indicateReceived, boolean resend) {
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(7, null);
        // Addressed to the bare jid, not to one resource of the peer.
        stanza.setAttribute("to", conversation.getJid().bareJid);
        // A message without a uuid gets a new random id on every call, so each resend carries a
        // different id.
        stanza.setAttribute("id", message.uuid != null ? message.uuid : UUID.randomUUID().toString());
        if (message.text != null) {
            stanza.setBody(message.text);
        }
        // A message may carry text, a file, both or neither.
        if (message.mediaUrl != null) {
            MessageFactory.addFile(stanza, message, message.mediaUrl, null);
        }
        // Always markable, whether or not a receipt is requested.
        stanza.addChild("markable", "urn:xmpp:chat-markers:0");
        if (indicateReceived) {
            stanza.addChild("request", "urn:xmpp:receipts");
        }
        if (resend) {
            XmlElement delay = stanza.addChild("delay", "urn:xmpp:delay");
            delay.setAttribute("stamp", MessageFactory.formatStamp(message.timestamp));
        }
        return stanza;
    }
}
