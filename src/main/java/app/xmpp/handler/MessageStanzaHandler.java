/*
 * Routes each incoming message stanza by its type and child elements to one path: call signalling,
 * edits and deletes of earlier messages, call resume, OTR decryption, plain chat bodies, carbon
 * copies, group chat messages, error statuses, pubsub events or control markers. Paths that carry
 * content build a ChatMessage in a local variable. After routing, onMessage sends chat markers and
 * receipts when requested, clears the sender's typing state, posts a notification check to the
 * main thread and inserts the message. Paths that return early skip both the markers and storage.
 * The carbon path reuses handleCallMessage and handleControlStanza for the forwarded inner
 * message.
 */
package app.xmpp.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.crypto.otr.OtrStateException;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.fragments.main.MainFragment;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppException;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.alerts.NotificationHelper;
import app.chat.ui.ChatFragment;
import app.crypto.state.AvatarFetcher;
import app.db.conversation.MessageDao;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;
import d.a.a.a.s0.LocaleHelper;
import app.presence.CallManager;
import app.presence.ChatStateStore;
import app.xml.XmlElement;
import app.xmpp.editing.MessageEditor;
import app.xmpp.editing.MessageSnapshot;
import app.jingle.session.Jid;
import app.xmpp.listeners.MessageListener;
import app.xmpp.net.MessageParser;
import app.xmpp.stanza.MessageStanza;

import utils.extensions.ActivityNavigator;

import net.java.otr4j.OtrException;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class MessageStanzaHandler extends XmppStanzaHandler implements MessageListener {
    /**
     * Bound to the main looper, because fragment lookups, notifications and toasts touch UI
     * objects while onMessage runs on the connection's thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public MessageStanzaHandler(XmppConnectionService service) {
        super(service);
    }

    @Override
    public void onMessage(Account account, MessageStanza stanza) {
        // Stays null unless a branch builds a message; only a non-null message with non-null text
        // reaches the storage step at the end.
        ChatMessage message = null;

        // Call stanzas are checked first, so a stanza that also has a body is handled only as a
        // call; it still falls through to the marker step below.
        if (stanza.findChildNs("call", "securium:call:message") != null) {
            handleCallMessage(this.service, account, stanza.getFrom(), stanza);
        } else if (stanza.findChildNs("change", "securium:editing:message") != null) {
            XmlElement changeElement = stanza.findChildNs("change", "securium:editing:message");
            String type = changeElement.getAttribute("type");
            // An edit carries a snapshot parsed from the change element; if parsing yields null
            // the edit is dropped.
            if ("edit".equals(type)) {
                MessageSnapshot snapshot = MessageEditor.parseEditMessage(changeElement);
                if (snapshot != null) {
                    MessageEditor.redactMessage(account, snapshot);
                }
            } else if ("delete".equals(type)) {
                // A delete names a single id, wrapped in a one-element set because redactMessages
                // takes a set; without an id attribute nothing is removed.
                String id = changeElement.getAttribute("id");
                if (id != null) {
                    Set<String> list = new HashSet<>();
                    list.add(id);
                    MessageEditor.redactMessages(account, list);
                }
            }
        } else {
            int stanzaType = stanza.getType();
            // Types 0 and 2 share this chain of checks, and the first matching branch wins.
            if (stanzaType == 0 || stanzaType == 2) {
                if (stanza.findChildNs("call-resume-request", "ch.securium.swiss") != null) {
                    XmlElement callResumeRequest = stanza.findChildNs("call-resume-request", "ch.securium.swiss");
                    String sessionId = callResumeRequest.getAttribute("session-id");
                    // A resume request returns at once, so no marker or receipt is sent and
                    // nothing is stored; a missing session-id attribute is passed on as null.
                    CallManager.INSTANCE.resumeCall(account.accountId, this.service, stanza.getFrom(), sessionId);
                    return;
                } else if (stanza.getBody() != null && stanza.getBody().startsWith("?OTR")) {
                    // A body starting with the OTR prefix is decrypted instead of stored as text;
                    // a null result leaves nothing to store.
                    message = decryptOtrMessage(stanza, account);
                } else if (stanza.findChild("body") != null && stanza.findChildNs("x", "http://jabber.org/protocol/muc#user") == null) {
                    // normal message
                    Jid jabberId = stanza.getFrom();
                    // Both a sender and a stanza id are required, so a plain body without an id is
                    // dropped.
                    if (jabberId != null && stanza.getId() != null) {
                        // Looks up or creates the conversation keyed by the sender's bare JID. The
                        // flag is false here and true only in the group chat invitation path.
                        Conversation conversation = AppDatabase.Companion.getCallDao().getOrCreate(jabberId.localpart, account, jabberId.bareJid, false);

                        // In a conversation of type 1 a bare sender produces no message; only a
                        // full JID with a resource does. Any other conversation accepts both.
                        if (conversation.type != 1 || !jabberId.isBare()) {
                            // Direct messages get status 10, the same value the received-carbon
                            // path uses.
                            message = new ChatMessage(stanza.getId(), conversation, stanza.getBody(), 0, 10);

                            if (conversation.type == 1) {
                                // The display name is the bare JID that the room manager resolves
                                // for this sender.
                                message.displayName = this.service.getMucManager().resolveJid(account, jabberId).bareJid;
                            }

                            message.timestamp = MessageParser.parseTimestamp(stanza);

                            // process extensions
                            ActivityNavigator.readMetadata(stanza, message);
                            ActivityNavigator.readAttachments(stanza, message);
                            ActivityNavigator.readReferences(stanza, message);

                            // A deleted marker takes precedence over an edited marker. An edited
                            // message keeps its text and only has it set again with the current
                            // time.
                            if (stanza.findChildNs("deleted", "securium:editing:message") != null) {
                                message.markRemoteDeleted(true);
                            } else if (stanza.findChildNs("edited", "securium:editing:message") != null) {
                                message.updateText(message.text, new Date());
                            }
                        }
                    }
                } else if (stanza.findChildNs("received", "urn:xmpp:carbons:2") != null
                        || stanza.findChildNs("sent", "urn:xmpp:carbons:2") != null) {
                    int status;
                    XmlElement forwardedElement;

                    // Received carbons get status 10 and sent carbons status 2. The outer
                    // condition already ensures that one of the two exists; the final else only
                    // keeps both locals assigned.
                    if (stanza.findChildNs("received", "urn:xmpp:carbons:2") != null) {
                        // If the carbon has no forwarded child, forwardedElement is null and the
                        // carbon is skipped at the check below.
                        forwardedElement = stanza.findChildNs("received", "urn:xmpp:carbons:2").findChildNs("forwarded", "urn:xmpp:forward:0");
                        status = 10;
                    } else if (stanza.findChildNs("sent", "urn:xmpp:carbons:2") != null) {
                        forwardedElement = stanza.findChildNs("sent", "urn:xmpp:carbons:2").findChildNs("forwarded", "urn:xmpp:forward:0");
                        status = 2;
                    } else {
                        forwardedElement = null;
                        status = 10;
                    }

                    // carbons are only valid when relayed from the account's own bare JID
                    Jid carbonSender = stanza.getFrom();
                    // A carbon with no from attribute is accepted as well as one whose sender
                    // matches the account's JID.
                    boolean fromOwnAccount = carbonSender == null
                            || ActivityNavigator.jidsEqual(account.getJid(), carbonSender, true);

                    if (forwardedElement != null && fromOwnAccount) {
                        // The forwarded message goes through the same order of checks as a direct
                        // stanza: call, change, body, then control.
                        XmlElement messageElement = forwardedElement.findChild("message");
                        if (messageElement != null) {

                            if (messageElement.findChildNs("call", "securium:call:message") != null) {
                                Jid from = messageElement.getAttributeAsJid("from");
                                // The call's sender is taken from the inner message's from
                                // attribute, not from the carbon wrapper.
                                handleCallMessage(this.service, account, from, messageElement);
                            } else if (messageElement.findChildNs("change", "securium:editing:message") != null) {
                                XmlElement changeElement = messageElement.findChildNs("change", "securium:editing:message");
                                String type = changeElement.getAttribute("type");
                                if ("edit".equals(type)) {
                                    MessageSnapshot snapshot = MessageEditor.parseEditMessage(changeElement);
                                    if (snapshot != null) {
                                        MessageEditor.redactMessage(account, snapshot);
                                    }
                                } else if ("delete".equals(type)) {
                                    String id = changeElement.getAttribute("id");
                                    if (id != null) {
                                        Set<String> list = new HashSet<>();
                                        list.add(id);
                                        MessageEditor.redactMessages(account, list);
                                    }
                                }
                            } else if (messageElement.findChild("body") != null) {
                                Jid jabberId;
                                if (status == 10) {
                                    jabberId = messageElement.getAttributeAsJid("from");
                                } else {
                                    jabberId = messageElement.getAttributeAsJid("to");
                                }

                                if (jabberId != null) {
                                    Conversation conversation = AppDatabase.Companion.getCallDao().getOrCreate(jabberId.localpart, account, jabberId.bareJid, false);

                                    if (conversation.type != 1 || !jabberId.isBare()) {
                                        XmlElement bodyElement = messageElement.findChild("body");
                                        String body = bodyElement.content;
                                        // Carbons of OTR ciphertext are skipped rather than
                                        // decrypted. An empty body element, whose content is null,
                                        // is skipped too.
                                        if (body != null && !body.startsWith("?OTR")) {
                                            // The id comes from the inner message, not from the
                                            // carbon wrapper.
                                            String id = messageElement.getAttribute("id");
                                            message = new ChatMessage(id, conversation, body, 0, status);

                                            message.timestamp = MessageParser.parseTimestamp(messageElement);

                                            if (conversation.type == 1) {
                                                this.service.getMucManager().resolveJid(account, jabberId);
                                                // The display name is the inner address's bare JID
                                                // exactly as given.
                                                message.displayName = jabberId.bareJid;
                                            }

                                            // process extensions
                                            ActivityNavigator.readMetadata(messageElement, message);
                                            ActivityNavigator.readAttachments(messageElement, message);
                                            ActivityNavigator.readReferences(messageElement, message);

                                            if (messageElement.findChildNs("deleted", "securium:editing:message") != null) {
                                                message.markRemoteDeleted(true);
                                            } else if (messageElement.findChildNs("edited", "securium:editing:message") != null) {
                                                message.updateText(message.text, new Date());
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Body-less received carbons with a from attribute are applied as
                                // control stanzas, such as markers, receipts and chat states.
                                // Body-less sent carbons are ignored.
                                if (status == 10) {
                                    if (messageElement.getAttribute("from") != null) {
                                        handleControlStanza(messageElement, account);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Any other stanza of type 0 or 2 is treated as control input and returns, so
                    // no marker is sent back for it.
                    handleControlStanza(stanza, account);
                    return;
                }
            } else if (stanzaType == 3) {
                // groupchat message
                if (stanza.getBody() != null || stanza.findChild("subject") != null) {
                    Jid from = stanza.getFrom();
                    if (from != null) {
                        // Uses find rather than getOrCreate, so messages for rooms without a
                        // stored conversation are dropped.
                        Conversation conversation = AppDatabase.Companion.getCallDao().find(account.accountId, from.bareJid);
                        if (conversation != null) {
                            // A subject stanza never creates a message, even if it has a body. The
                            // conversation is written only when the subject actually changes, and
                            // its last-message time is then set to the stanza's time.
                            if (stanza.findChild("subject") != null) {
                                String subject = stanza.findChild("subject").content;
                                if (!TextUtils.equals(subject, conversation.subject)) {
                                    conversation.subject = subject;
                                    conversation.lastMessageTimestamp = MessageParser.parseTimestamp(stanza);
                                    AppDatabase.Companion.getCallDao().update(conversation);
                                }
                            } else if (!from.isBare()) {
                                // messages from our own nickname count as sent
                                int status = 2;
                                if (!from.resource.equals(account.getJid().localpart)) {
                                    status = 10;
                                }
                                message = new ChatMessage(stanza.getId(), conversation, stanza.getBody(), 0, status);
                                if (status == 10) {
                                    message.displayName = this.service.getMucManager().resolveJid(account, from).bareJid;
                                }
                                message.timestamp = MessageParser.parseTimestamp(stanza);
                                long timestamp = message.timestamp;
                                // The conversation's last-message time only moves forward; an
                                // older timestamp leaves it unchanged and avoids a database write.
                                if (timestamp > conversation.lastMessageTimestamp) {
                                    conversation.lastMessageTimestamp = timestamp;
                                    AppDatabase.Companion.getCallDao().update(conversation);
                                }

                                // process extensions
                                ActivityNavigator.readMetadata(stanza, message);
                                ActivityNavigator.readAttachments(stanza, message);
                                ActivityNavigator.readReferences(stanza, message);

                                if (stanza.findChildNs("deleted", "securium:editing:message") != null) {
                                    message.markRemoteDeleted(true);
                                } else if (stanza.findChildNs("edited", "securium:editing:message") != null) {
                                    message.updateText(message.text, new Date());
                                }
                            }
                        }
                    }
                } else {
                    handleControlStanza(stanza, account);
                }
            } else if (stanzaType == 4) {
                // error
                if (stanza.getBody() != null && stanza.getBody().startsWith("?OTR")) {
                    // An error-typed stanza with an OTR body still goes through decryption;
                    // decryptOtrMessage reports any error child to the OTR layer.
                    message = decryptOtrMessage(stanza, account);
                } else {
                    Jid from = stanza.getFrom();
                    if (from != null) {
                        from.asString();
                    }
                    // Any other error marks the outgoing message with this stanza's id as status 3
                    // and returns, so nothing is stored.
                    this.service.updateMessageStatus(account, stanza.getId(), 3);
                    return;
                }
            } else if (stanzaType == 5) {
                // Type 5 is used only for pubsub events and always returns, so no markers are
                // sent.
                if (stanza.findChildNs("event", "http://jabber.org/protocol/pubsub#event") != null) {
                    XmlElement event = stanza.findChildNs("event", "http://jabber.org/protocol/pubsub#event");
                    stanza.getFrom();
                    handlePubsubEvent(event, account);
                }
                return;
            } else if (stanzaType == 6) {
                // The call notice leaves message null but still reaches the marker step.
                notifyIncomingCall(this.service, account, stanza.getFrom());
            }
        }

        // Markers are only sent when the service allows it and the stanza has an id. The chat
        // marker and the receipt are checked separately, so both may be sent. For carbons they are
        // built from the outer stanza.
        if (this.service.shouldSendMarkers() && stanza.getId() != null) {
            if (stanza.findChildNs("markable", "urn:xmpp:chat-markers:0") != null) {
                MessageStanza reply = this.service.getStanzaBuilder().createMarker(stanza, "urn:xmpp:chat-markers:0");
                this.service.sendStanza(account, reply);
            }
            if (stanza.findChildNs("request", "urn:xmpp:receipts") != null) {
                MessageStanza reply = this.service.getStanzaBuilder().createMarker(stanza, "urn:xmpp:receipts");
                this.service.sendStanza(account, reply);
            }
        }

        // store a new messages
        if (message != null && message.text != null) {
            // The chat state is read from the outer stanza even when the message came from a
            // carbon.
            boolean active = stanza.findChildNs("active", "http://jabber.org/protocol/chatstates") != null;

            if (active) {
                // remove user from the list of those typing
                String conversationId = message.counterpart;
                String sender = message.displayName;
                // Typing entries are keyed by display name, so nothing is cleared when no display
                // name was set.
                if (sender != null) {
                    ChatStateStore.getInstance().setUserTyping(account.accountId, conversationId, sender, false);
                }
            }

            // do not notify about or store errors
            if (stanza.getType() != 4) {
                String accountId = account.accountId;
                // The lambda needs an effectively final local, and message is reassigned earlier
                // in the method.
                ChatMessage notifyMessage = message;

                // The post runs asynchronously on the main thread, independent of the insert
                // below.
                mainHandler.post(() -> {
                    WeakReference<ChatFragment> chatFragment = ChatFragment.Companion.lastStarted();
                    if (chatFragment != null) {
                        ChatFragment actual = chatFragment.get();
                        if (actual != null) {
                            Bundle args = actual.requireArguments();
                            String curAccountId = args.getString("accountId");
                            // No notification is shown when the most recently started chat screen
                            // belongs to the same account and conversation.
                            if (TextUtils.equals(curAccountId, accountId)) {
                                if (TextUtils.equals(actual.getConversationId(), notifyMessage.conversationId)) {
                                    return;
                                }
                            }
                        }
                    }

                    // No notification is shown while the main fragment is still referenced either.
                    // A notification appears only when neither check returns.
                    WeakReference<MainFragment> mainFragment = MainFragment.companion.current();
                    if (mainFragment != null) {
                        MainFragment actual = mainFragment.get();
                        if (actual != null) {
                            return;
                        }
                    }

                    NotificationHelper.showMessageNotification(SecuriumApplication.instance,
                            accountId,
                            notifyMessage.conversationId,
                            LocaleHelper.resources.getString(R.string.incoming_message),
                            LocaleHelper.resources.getString(R.string.new_messages));
                });

                // The insert runs on the calling thread, not inside the posted block.
                AppDatabase.Companion.getMessageDao().insert(message);
            }
        }
    }

    /**
     * Applies one non-content action, chosen by the first match in this order: pubsub event,
     * displayed marker, received marker, delivery receipt, typing state, then room invitation.
     * Every branch except the pubsub and invitation ones needs a sender address.
     */
    public final void handleControlStanza(XmlElement stanza, Account account) {
        Jid from = stanza.getAttributeAsJid("from");

        if (stanza.findChildNs("event", "http://jabber.org/protocol/pubsub#event") != null) {
            XmlElement event = stanza.findChildNs("event", "http://jabber.org/protocol/pubsub#event");
            handlePubsubEvent(event, account);
        } else if (from != null && stanza.findChildNs("displayed", "urn:xmpp:chat-markers:0") != null) {
            String messageId = stanza.findChildNs("displayed", "urn:xmpp:chat-markers:0").getAttribute("id");

            if (messageId != null) {
                try {
                    // The referenced message is looked up by id. Everything in its conversation up
                    // to its timestamp with a displayable status is then marked displayed.
                    // Failures are caught so a bad marker does not stop stanza processing.
                    ChatMessage record = AppDatabase.Companion.getMessageDao().findMessage(
                            account.accountId, messageId);

                    if (record != null) {
                        AppDatabase.Companion.getMessageDao().markDisplayed(
                                record.conversationId, record.timestamp, MessageDao.companion.displayableStatuses());
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        } else if (from != null && stanza.findChildNs("received", "urn:xmpp:chat-markers:0") != null) {
            String messageId = stanza.findChildNs("received", "urn:xmpp:chat-markers:0").getAttribute("id");

            from.asString();
            // Delivery markers and receipts both set status 7 on the message with the given id;
            // the id is passed on even when the attribute is missing.
            this.service.updateMessageStatus(account, messageId, 7);
        } else if (from != null && stanza.findChildNs("received", "urn:xmpp:receipts") != null) {
            String messageId = stanza.findChildNs("received", "urn:xmpp:receipts").getAttribute("id");

            from.asString();
            this.service.updateMessageStatus(account, messageId, 7);
        } else if (from != null && (stanza.findChildNs("composing", "http://jabber.org/protocol/chatstates") != null
                || stanza.findChildNs("paused", "http://jabber.org/protocol/chatstates") != null)) {
            // The conversation id is taken from the room or contact bare JID before from is
            // replaced by the resolved occupant.
            String conversationId = from.bareJid;
            boolean on = true;
            String type = stanza.getAttribute("type");

            if ("groupchat".equals(type)) {
                // In group chats the occupant address is resolved to a real JID, and the account's
                // own typing is ignored.
                from = this.service.getMucManager().resolveJid(account, from);
                // ignore typing self
                if (ActivityNavigator.jidsEqual(account.getJid(), from, true)) {
                    return;
                }
            }

            // A paused state turns typing off and a composing state turns it on.
            if (stanza.findChildNs("composing", "http://jabber.org/protocol/chatstates") == null) {
                on = false;
            }

            // The resolved address is checked again because it replaced the original from value.
            if (from != null) {
                ChatStateStore.getInstance().setUserTyping(account.accountId, conversationId, from.bareJid, on);
            }
        } else if (stanza.findChildNs("x", "http://jabber.org/protocol/muc#user") != null) {
            XmlElement element = stanza.findChildNs("x", "http://jabber.org/protocol/muc#user");

            // groupchat invite
            if (element.findChild("invite") != null) {
                Jid inviter = stanza.getAttributeAsJid("from");
                // The conversation is created from the stanza's from address with the flag set to
                // true.
                Conversation conversation = AppDatabase.Companion.getCallDao().getOrCreate(inviter.localpart, account, inviter.bareJid, true);

                if (element.findChild("invite").findChild("reason") != null) {
                    String reason = element.findChild("invite").findChild("reason").content;
                    // The reason text is stored as the extra participant, and the participant list
                    // is reset to empty.
                    conversation.participants = "";
                    conversation.extraParticipant = reason;
                }

                // The invitation unmutes the conversation and saves it before bookmarking.
                // Bookmark errors are ignored.
                conversation.isMuted = false;
                AppDatabase.Companion.getCallDao().update(conversation);
                this.service.getBookmarkManager().addBookmark(conversation).toCompletable().subscribe(() -> {}, exception -> {});

                // The room is joined only when it is not already joined, so repeated invitations
                // do not rejoin.
                if (!this.service.getMucManager().getRoomState(conversation).joined) {
                    this.service.getMucManager().joinRoom(conversation);
                }
            }
        }
    }

    /**
     * A payload with action resume and a non-empty sessionId resumes that call. A resume without a
     * session id does nothing. Any other action, or no payload at all, is treated as an incoming
     * call. For example, an action of "start" notifies, while "resume" with an empty id is
     * dropped.
     */
    public static void handleCallMessage(XmppConnectionService service, Account account, Jid from, XmlElement element) {
        if (element.findChildNs("payload", "securium:call:message") != null) {
            XmlElement payloadElement = element.findChildNs("payload", "securium:call:message");
            String action = payloadElement.findChild("action") != null ? payloadElement.findChild("action").content : null;
            String sessionId = payloadElement.findChild("sessionId") != null ? payloadElement.findChild("sessionId").content : null;

            if ("resume".equals(action)) {
                if (!TextUtils.isEmpty(sessionId)) {
                    CallManager.INSTANCE.resumeCall(account.accountId, service, from, sessionId);
                }
            } else {
                notifyIncomingCall(service, account, from);
            }
        } else {
            notifyIncomingCall(service, account, from);
        }
    }

    /**
     * Returns a decrypted message, or null when there is no sender, when the stanza reports an
     * error, or when decryption fails or yields no text. The OTR session is chosen by conversation
     * and the sender's resource.
     */
    public final ChatMessage decryptOtrMessage(MessageStanza stanza, Account account) {
        Jid jabberId = stanza.getFrom();
        if (jabberId == null) {
            return null;
        }

        String counterpart = jabberId.resource;
        Conversation conversation = AppDatabase.Companion.getCallDao().getOrCreate(jabberId.localpart, account, jabberId.bareJid, false);

        if (stanza.findChild("error") != null) {
            XmlElement textElement = stanza.findChild("error").findChildNs("text", "urn:ietf:params:xml:ns:xmpp-stanzas");
            String errorText = textElement != null ? textElement.content : null;
            // An error child with stanza-error text is passed to the OTR layer as an exception,
            // and no message is produced.
            AvatarFetcher.instance.handleError(conversation, counterpart, new XmppException(errorText));
            return null;
        }

        String body = stanza.getBody();
        try {
            String plaintext;
            try {
                plaintext = AvatarFetcher.instance.decrypt(conversation, jabberId.resource, body);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof OtrStateException) {
                    // answer the sender with an error stanza
                    Jid to = Jid.parse(stanza.getAttribute("to"));
                    // On an OTR state failure the incoming stanza object is changed in place into
                    // an error reply. To and from are swapped, the type becomes 4, the body is
                    // cleared, and a wait error with the cause text is added before sending.
                    // onMessage then continues with this changed object.
                    stanza.setTo(stanza.getFrom());
                    stanza.setFrom(to);
                    stanza.setType(4, null);
                    stanza.content = null;

                    XmlElement errorElement = new XmlElement("error");
                    stanza.children.add(errorElement);

                    errorElement.setAttribute("code", "500");
                    errorElement.setAttribute("type", "wait");
                    errorElement.addChild("resource-constraint", "urn:ietf:params:xml:ns:xmpp-stanzas");
                    XmlElement textElement = errorElement.addChild("text", "urn:ietf:params:xml:ns:xmpp-stanzas");
                    textElement.setContent(e.getCause().getLocalizedMessage());

                    this.service.sendStanza(account, stanza);
                    return null;
                }
                Throwable cause = e.getCause();
                // Any other execution failure shows its cause as a long toast on the main thread.
                mainHandler.post(() -> Toast.makeText(SecuriumApplication.instance, cause.getLocalizedMessage(), Toast.LENGTH_LONG).show());
                return null;
            } catch (OtrException | InterruptedException e) {
                // OTR exceptions and interruptions yield null with no feedback.
                return null;
            }

            if (plaintext != null && !plaintext.isEmpty()) {
                // Decrypted messages are created with 2 as the third argument, where plain
                // messages use 0; the status is 10, as for other incoming messages.
                ChatMessage message = new ChatMessage(stanza.getId(), conversation, plaintext, 2, 10);
                message.timestamp = MessageParser.parseTimestamp(stanza);

                // process extensions
                ActivityNavigator.readMetadata(stanza, message);
                ActivityNavigator.readAttachments(stanza, message);
                ActivityNavigator.readReferences(stanza, message);
                return message;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure sends an error reply, but only when the stanza has an id and the
            // account is online.
            if (stanza.getId() != null && this.service.isOnline(account)) {
                MessageStanza reply = this.service.getStanzaBuilder().createErrorReply(stanza);
                this.service.sendStanza(account, reply);
            }
            return null;
        }
    }

    public static void notifyIncomingCall(XmppConnectionService service, Account account, Jid from) {
        // A notification wake lock is taken only when the app session is not active, before the
        // service handles the call.
        if (SecuriumApplication.instance.appState.getState() != app.session.SessionStatus.ACTIVE) {
            NotificationHelper.acquireNotificationWakeLock(service);
        }

        service.handleCall(account, from);
    }

    public final void handlePubsubEvent(XmlElement event, Account account) {
        XmlElement itemsElement = event.findChild("items");
        if (itemsElement == null) {
            return;
        }

        // Events without items or without a node attribute are ignored. Only the favorites node
        // and the bookmarks node are dispatched; every other node is dropped.
        String node = itemsElement.getAttribute("node");
        if (node == null) {
            return;
        }

        if (node.equals("securium:contact:favorite:1")) {
            this.service.getFavoritesManager().handleFavorites(account, itemsElement);
        } else if (node.equals("storage:bookmarks")) {
            this.service.getBookmarkManager().handleBookmarks(account, itemsElement);
        }
    }

    /** A call item found in the archive, handled as a call message that just arrived. */
    public static void handleCall(XmppConnectionService service, Account account, Jid from, XmlElement element) {
        handleCallMessage(service, account, from, element);
    }
}
