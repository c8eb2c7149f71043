package app.xmpp.chat;

import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import java.util.List;

import app.xmpp.service.ChatService;
import app.xmpp.stanza.MessageStanza;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;
import io.reactivex.Completable;

/**
 * The chat operations of one conversation screen, handed on to the running chat service.
 */
public class ChatClient {

    public static final String CHAT_STATES = "http://jabber.org/protocol/chatstates";

    public final ChatService service;

    public ChatClient(ChatService service) {
        this.service = service;
    }

    /** True while the service is not logged in, so nothing can be sent. */
    public boolean isUnavailable() {
        return !service.isLoggedIn();
    }

    public void sendMessage(Conversation conversation, ChatMessage message) {
        service.sendMessage(conversation, message);
    }

    public void correctMessage(Conversation conversation, ChatMessage message) {
        service.editMessage(conversation, message);
    }

    public void deleteMessage(Conversation conversation, ChatMessage message) {
        service.deleteMessage(conversation, message);
    }

    public void sendReadReceipt(Conversation conversation, ChatMessage message) {
        service.sendReceipt(conversation, message);
    }

    /** Sends a chat state notification (XEP-0085): composing while typing, paused after. */
    public void sendTypingState(Conversation conversation, boolean typing) {
        // Only XmppConnectionService sends a raw stanza here; with any other service no chat state
        // is sent.
        if (!(service instanceof XmppConnectionService)) {
            return;
        }
        MessageStanza stanza = new MessageStanza();
        stanza.setMessageType(conversation.type == 1 ? 3 : 0, null);
        stanza.setTo(conversation.getJid());
        stanza.addChild(typing ? "composing" : "paused", CHAT_STATES);
        ((XmppConnectionService) service).sendStanzaToContact(conversation, stanza);
    }

    public Completable inviteMembers(Conversation conversation, List<String> members) {
        return service.inviteMembers(conversation, members);
    }
}
