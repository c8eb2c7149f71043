/*
 * Tasks run on one single-thread executor, so they run one at a time in submission order. Each
 * task returns without effect if the database is locked. Otherwise it loads an account's contacts
 * into a jid-to-name map and lets putJoined build and store the names for one or more
 * conversations. When a batch finishes, doneSubject emits true so that observers can re-read
 * through getValue or getConversationName. The lock guards both userId and the cache map, because
 * tasks write from the executor thread while readers call in from other threads.
 */
package app.sync.cache;

import android.text.TextUtils;

import com.tordevia.swiss.securium.database.AppDatabase;

import chat.message.model.Contact;
import chat.message.model.Conversation;
import app.security.DatabaseSecurityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import m.a0.l_2;

import io.reactivex.subjects.PublishSubject;

/**
 * Keeps, per conversation, the participants' display names joined into one string.
 */
public class SyncCache {

    /**
     * Guards userId and cache; every access to the map goes through it.
     */
    public final Object lock = new Object();
    public Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Emits only after a task completes; a task that returns early emits nothing.
     */
    public PublishSubject<Boolean> doneSubject = PublishSubject.create();

    public String userId;

    public HashMap<String, String> cache = new HashMap<>();

    /**
     * Conversation fields are copied on the caller's thread, so the queued task sees them as they
     * were at enqueue time. Contacts come from the conversation's own accountId, not from userId.
     */
    public void enqueue(Conversation conversation) {
        final String accountId = conversation.accountId;
        final String conversationId = conversation.conversationId;
        final List<String> participants = conversation.getParticipants();
        executor.execute(() -> {
            if (!DatabaseSecurityManager.getInstance().isUnlocked()) {
                return;
            }
            Map<String, String> entries = loadEntries(accountId);
            putJoined(conversationId, participants, entries);
            doneSubject.onNext(true);
        });
    }

    /**
     * The user id is read when the task runs, not when it is queued.
     */
    public final void syncAll() {
        executor.execute(() -> {
            if (!DatabaseSecurityManager.getInstance().isUnlocked()) {
                return;
            }

            final String userId = getUserId();
            if (TextUtils.isEmpty(userId)) {
                return;
            }

            final List<Conversation> conversations = AppDatabase.Companion.conversationDao().getConversations(userId);
            if (conversations.isEmpty()) {
                return;
            }

            Map<String, String> entries = loadEntries(this.userId);
            for (Conversation conv : conversations) {
                putJoined(conv.conversationId, conv.getParticipants(), entries);
            }
            doneSubject.onNext(true);
        });
    }

    /**
     * If two contacts share a jid, the later one in the list wins.
     */
    public final Map<String, String> loadEntries(String forAccountId) {
        List<Contact> contacts = AppDatabase.Companion.contactDao().getContacts(forAccountId);
        Map<String, String> map = new HashMap<>();
        for (Contact contact : contacts) {
            map.put(contact.jid.value, contact.getName());
        }
        return map;
    }

    /**
     * userId is set before the task is queued, so this task and any later one see the new value.
     */
    public void switchUser(String userId) {
        synchronized (lock) {
            this.userId = userId;
        }
        executor.execute(() -> {
            if (!DatabaseSecurityManager.getInstance().isUnlocked()) {
                return;
            }

            final String user = getUserId();
            if (TextUtils.isEmpty(user)) {
                return;
            }

            final List<Conversation> conversations = AppDatabase.Companion.conversationDao().getConversations(user);
            if (conversations.isEmpty()) {
                return;
            }

            Map<String, String> entries = loadEntries(this.userId);
            for (Conversation conv : conversations) {
                putJoined(conv.conversationId, conv.getParticipants(), entries);
            }
            doneSubject.onNext(true);
        });
    }

    public final String getValue(String conversationId) {
        synchronized (lock) {
            return cache.get(conversationId);
        }
    }

    /**
     * Here entries holds participant jids and cache is the jid-to-name map from loadEntries, not
     * the field. Names keep the participant order: jids a and b mapped to Ann and Bob are stored
     * as Ann, Bob.
     */
    public final void putJoined(String conversationId, List<String> entries, Map<String, String> cache) {
        List<String> list = new ArrayList<>();
        for (String jid : entries) {
            if (cache.containsKey(jid)) {
                list.add(cache.get(jid));
            } else {
                // participants without a known contact get a name derived from the jid
                list.add(l_2.d(jid));
            }
        }

        // Each jid adds one name, so the list is empty only when there are no participants; in
        // that case any old value is dropped.
        if (!list.isEmpty()) {
            String values = TextUtils.join(", ", list);
            put(conversationId, values);
        } else {
            remove(conversationId);
        }
    }

    public final String getUserId() {
        synchronized (lock) {
            return userId;
        }
    }

    public final void put(String conversationId, String value) {
        synchronized (lock) {
            cache.put(conversationId, value);
        }
    }

    public final void remove(String conversationId) {
        synchronized (lock) {
            cache.remove(conversationId);
        }
    }

    public final void clear() {
        synchronized (lock) {
            cache.clear();
        }
    }

    /** The joined participant names of a group conversation, or null while none are known. */
    public final String getConversationName(String conversationId) {
        return getValue(conversationId);
    }

}
