/*
 * Wraps a ConferenceManager taken from the running XmppConnectionService. Both operations read the
 * current account from AccountManager2 when they are called, not when subscribed. They wrap the
 * manager's SingleSource in a Single that subscribes on the io scheduler.
 */
package app.messenger.core.common.xmpp.muc;

import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import java.util.List;

import app.call.async.ConferenceManager;
import app.presence.AccountManager2;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;
import chat.message.model.Conversation;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Group chats of the current account, through the running service's ConferenceManager: invite
 * contacts to a room, or create a room with them; both run off the screen's thread.
 */
public class GroupChats {

    public final ConferenceManager manager;

    public GroupChats(ConferenceManager manager) {
        this.manager = manager;
    }

    /** Null while the chat service is not running. */
    public static GroupChats getManager() {
        // The result is null when the registered listener is not an XmppConnectionService or has
        // no chat manager; each successful call builds a new wrapper.
        ChatService service = ChatServiceRegistry.getListener();
        if (service instanceof XmppConnectionService) {
            ConferenceManager manager = ((XmppConnectionService) service).getChatManager();
            if (manager != null) {
                return new GroupChats(manager);
            }
        }
        return null;
    }

    public Completable invite(Conversation conversation, List<String> contacts) {
        Account account = AccountManager2.getInstance().getCurrentAccount();
        // The account may be null here and is passed on as is; ignoreElement drops the manager's
        // result, so callers see only completion or an error.
        return Single.wrap(manager.inviteContacts(conversation, contacts, account)).ignoreElement()
                .subscribeOn(Schedulers.io());
    }

    public Single<Conversation> createGroup(String accountId, List<String> contacts) {
        Account account = AccountManager2.getInstance().getCurrentAccount();
        // For example, "a1" while "a2" is current, or no current account at all, yields an error
        // Single without calling createRoom.
        if (account == null || !accountId.equals(account.getId())) {
            return Single.error(new IllegalStateException("Account " + accountId + " is not the current account"));
        }
        return Single.wrap(manager.createRoom(contacts, account)).subscribeOn(Schedulers.io());
    }
}
