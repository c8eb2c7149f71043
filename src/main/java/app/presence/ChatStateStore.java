package app.presence;

import android.os.Handler;
import android.os.Looper;

import com.tordevia.swiss.securium.model.room.Account;

import app.otr.ConversationUsers;
import d.a.a.a.account.state.FetchState;
import app.sync.cache.SyncCache;

import java.util.HashMap;
import java.util.Map;

import q.c.f0.a;

public class ChatStateStore {
  public volatile static ChatStateStore instance;

  public static Handler mainHandler = new Handler(Looper.getMainLooper());

  public final Object lock = new Object();

  public q.c.f0.b<FetchState> stateSubject;
  public a<Boolean> loadingSubject;
  public q.c.f0.b<Boolean> changeSubject;

  public SyncCache typingNotifier;

  public final Map<String, ConversationUsers> conversationUsers = new HashMap<>();

  /**
   * Creates and stores an empty entry on first lookup, so the result is never null; the HashMap is
   * unguarded, so calls should stay on the main thread as the posted callers do.
   */
  public final ConversationUsers getConversationState(String account) {
    ConversationUsers users = conversationUsers.get(account);

    if (users == null) {
      users = new ConversationUsers();
      conversationUsers.put(account, users);
    }

    return users;
  }

  public ChatStateStore() {
    loadingSubject = a.e(false);
    stateSubject = new q.c.f0.b<>();
    changeSubject = new q.c.f0.b<>();
    typingNotifier = new SyncCache();
  }

  public static ChatStateStore getInstance() {
    if (instance == null) {
      synchronized (ChatStateStore.class) {
        if (instance == null) {
          instance = new ChatStateStore();
        }
      }
    }
    return instance;
  }

  public void setLoading(boolean loading) {
    loadingSubject.a(loading);

  }

  public void clearConversation(String accountID) {
    // Posted to the main looper so all changes to conversationUsers happen on one thread;
    // changeSubject fires after the mutation is done.
    mainHandler.post(() -> {
      ConversationUsers users = getConversationState(accountID);
      users.usersByConversation.clear();
      changeSubject.a(true);
    });
  }

  public void updateAccountState(Account account, FetchState state) {
    synchronized (lock) {
      stateSubject.a(state);
    }
  }

  public void stopSync() {
    PresenceCache.getInstance().clearAll();
  }

  public void setUserTyping(String account, String conversation, String user, boolean active) {
    mainHandler.post(() -> {
      ConversationUsers users = getConversationState(account);
      users.onUserTyping(conversation, user, active);
      changeSubject.a(true);
    });
  }

  public void removeUserFromAll(String account, String userJid) {
    mainHandler.post(() -> {
      ConversationUsers users = getConversationState(account);
      // A change is only published when onUserLeft reports that something was removed, avoiding
      // redundant updates.
      if (users.onUserLeft(userJid)) {
        changeSubject.a(true);
      }
    });
  }

  {
    FetchState state = FetchState.IDLE;
  }
}
