/*
 * Builds and sends message edit and delete stanzas, and applies parsed edits, deletions and
 * redactions to stored messages through the message DAO. editMessage and deleteMessage build a
 * MessageStanza addressed to the message's counterpart. It carries a "change" child in the
 * securium:editing:message namespace that names the target message's uuid, plus a fallback body.
 * They record the new stanza id against that uuid in pendingStanzaIds, then send it. The static
 * methods handle incoming data: parseEditMessage turns a change element into a MessageSnapshot,
 * and the rest hand snapshots or id sets to the DAO for one account.
 */
package app.xmpp.editing;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import chat.message.model.ChatMessage;
import chat.message.model.Conversation;
import app.xml.XmlElement;
import app.xmpp.stanza.MessageStanza;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * This class handles message edits
 */
public class MessageEditor {

    /**
     * Maps each sent change stanza's id to the uuid of the message it edits or deletes.
     */
    public Map<String, String> pendingStanzaIds;
    public XmppConnectionService connectionService;

    public MessageEditor(XmppConnectionService connectionService) {
        this.connectionService = connectionService;
        this.pendingStanzaIds = new HashMap<>();
    }

    /**
     * Throws RuntimeException before anything is sent when message is null or isAnsweredOutgoing()
     * is false; the edit carries the message's current text.
     */
    public void editMessage(Conversation conversation, ChatMessage message) {
        if (message == null) {
            throw new RuntimeException("MessageEditing.editMessage(): message must be non-null");
        }

        if (!message.isAnsweredOutgoing()) {
            throw new RuntimeException("MessageEditing.editMessage(): this message is not editable: isEditable() is false");
        }

        MessageStanza stanza = new MessageStanza();
        // Conversation type 1 selects message type 3; any other type, or a null conversation,
        // selects type 0. Both branches address message.counterpart.
        if ((conversation != null) && (conversation.type == 1)) {
            stanza.setMessageType(3, null);
            stanza.setAttribute("to", message.counterpart);
        } else {
            stanza.setMessageType(0, null);
            stanza.setAttribute("to", message.counterpart);
        }

        // A fresh random id for each stanza, read back by getId() to key pendingStanzaIds.
        stanza.setAttribute("id", UUID.randomUUID().toString());

        XmlElement eventElement = stanza.addChild("change", "securium:editing:message");
        eventElement.setAttribute("type", "edit");
        XmlElement bodyElement = eventElement.addChild("body");
        bodyElement.setText(message.text);
        // This id is the target message's uuid, not the stanza id; parseEditMessage reads it
        // together with the body child.
        eventElement.setAttribute("id", message.uuid);

        // Fallback body for clients that do not support message editing
        stanza.setBody(message.text + "\n\n" + this.connectionService.getString(R.string.unsupported_edit_message));

        this.pendingStanzaIds.put(stanza.getId(), message.uuid);
        this.connectionService.sendStanzaToContact(conversation, stanza);
    }

    /**
     * Throws unless isDeletable() is true; the stanza carries a "delete" change with no body
     * child.
     */
    public void deleteMessage(Conversation conversation, ChatMessage message) {
        if (message == null) {
            throw new RuntimeException("MessageEditing.deleteMessage(): message must be non-null");
        }

        if (!message.isDeletable()) {
            throw new RuntimeException("MessageEditing.deleteMessage(): this message is not deletable: isDeletable() is false");
        }

        MessageStanza stanza = new MessageStanza();
        // Same type and address choice as in editMessage.
        if ((conversation != null) && (conversation.type == 1)) {
            stanza.setMessageType(3, null);
            stanza.setAttribute("to", message.counterpart);
        } else {
            stanza.setMessageType(0, null);
            stanza.setAttribute("to", message.counterpart);
        }

        stanza.setAttribute("id", UUID.randomUUID().toString());

        // A delete change has only type and id and no body child, so parseEditMessage returns null
        // for it.
        XmlElement eventElement = stanza.addChild("change", "securium:editing:message");
        eventElement.setAttribute("type", "delete");
        eventElement.setAttribute("id", message.uuid);

        // Fallback body for clients that do not support message editing
        stanza.setBody(this.connectionService.getString(R.string.message_deleted) + "\n\n" + this.connectionService.getString(R.string.unsupported_edit_message));

        this.pendingStanzaIds.put(stanza.getId(), message.uuid);
        this.connectionService.sendStanzaToContact(conversation, stanza);
    }

    /**
     * Returns null when the id attribute or body child is missing; for <change
     * id="m1"><body>hi</body></change> it gives id m1, body hi, and the current time.
     */
    public static MessageSnapshot parseEditMessage(XmlElement eventContent) {
        String id = eventContent.getAttribute("id");
        XmlElement bodyElement = eventContent.getChild("body");
        if ((id == null) || (bodyElement == null)) {
            return null;
        }

        String text = bodyElement.content;
        Date timestamp = new Date();
        MessageSnapshot snapshot = new MessageSnapshot();
        snapshot.id = id;
        snapshot.body = text;
        snapshot.timestamp = timestamp;

        return snapshot;
    }

    // Deletes the given messages of the account, except those with status 1, 3 or 9
    public static void deleteMessages(Account account, Set<String> ids) {
        // Null or empty ids return early, so the DAO is never called with an empty list.
        if ((ids == null) || (ids.isEmpty())) {
            return;
        }

        AppDatabase.Companion.getMessageDao().deleteMessages(account.accountId, new ArrayList<>(ids));
    }

    /**
     * Does nothing for a null snapshot; otherwise passes it as a one-element set to
     * updateMessageEdits for the account.
     */
    public static void redactMessage(Account account, MessageSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }

        Set<MessageSnapshot> snapshots = new HashSet<>();
        snapshots.add(snapshot);
        if (!snapshots.isEmpty()) {
            AppDatabase.Companion.getMessageDao().updateMessageEdits(account.accountId, snapshots);
        }
    }

    // Marks the given messages of the account as deleted and clears their bodies
    public static void redactMessages(Account account, Set<String> ids) {
        // Null or empty ids return before any DAO call.
        if ((ids == null) || (ids.isEmpty())) {
            return;
        }

        AppDatabase.Companion.getMessageDao().changeEditedBodyToNull(account.accountId, new ArrayList<>(ids));
    }
}
