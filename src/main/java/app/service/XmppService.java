package app.service;

import java.util.HashMap;
import java.util.Map;

import app.otr.ConversationUsers;
import app.presence.ChatStateStore;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The chat state the conversation screen watches: typing users (kept by ChatStateStore) and the
 * display names learned for jids.
 */
public class XmppService {

    /**
     * volatile is what makes the double-checked locking below publish a fully built instance.
     */
    private static volatile XmppService instance;

    public static XmppService getInstance() {
        if (instance == null) {
            synchronized (XmppService.class) {
                if (instance == null) {
                    instance = new XmppService();
                }
            }
        }
        return instance;
    }

    public final NameCache nameCache = new NameCache();

    /** Emits true each time a typing set changes. */
    public final Observable<Boolean> typingChanges = ChatStateStore.getInstance().changeSubject;

    public ConversationUsers getTypingStatus(String accountId) {
        // The typing sets of that one account only.
        return ChatStateStore.getInstance().getConversationState(accountId);
    }

    /** Display names by jid; every changed name is emitted on updates. */
    public static class NameCache {
        public final Map<String, String> names = new HashMap<>();
        public final PublishSubject<String> updates = PublishSubject.create();

        public synchronized String get(String jid) {
            return names.get(jid);
        }

        public void put(String jid, String name) {
            String old;
            synchronized (this) {
                // Only the map update is locked; the emit runs outside, so subscribers never run
                // while holding the lock.
                old = names.put(jid, name);
            }
            // A first name or a changed one emits, the same name again does not; putting null over
            // a name emits.
            if (old == null ? name != null : !old.equals(name)) {
                updates.onNext(jid);
            }
        }
    }
}
