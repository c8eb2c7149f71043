/*
 * Singleton holding chat UI state: a loading flag, fetch states and change events as RxJava
 * subjects, a typing notifier, and a ConversationUsers per account. Typing, leave and clear
 * updates are posted to the main looper. There they change the account's ConversationUsers and
 * then emit true on changeSubject so observers read the state again.
 */
package app.presence;

import android.os.Handler;
import android.os.Looper;

import com.tordevia.swiss.securium.model.room.Account;

import app.otr.ConversationUsers;
import d.a.a.a.account.state.FetchState;
import app.sync.cache.SyncCache;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.BehaviorSubject;

public class ChatStateStore {
  public volatile static ChatStateStore instance;

  public static Handler mainHandler = new Handler(Looper.getMainLooper());

  public final Object lock = new Object();

  /**
   * PublishSubjects reach only the subscribers present at emission, while loadingSubject replays
   * its latest value, starting with false.
   */
  public io.reactivex.subjects.PublishSubject<FetchState> stateSubject;
  public BehaviorSubject<Boolean> loadingSubject;
  public io.reactivex.subjects.PublishSubject<Boolean> changeSubject;

  /**
   * AccountManager2.applyAccount switches this to the active account's id, or to null on sign-out.
   */
  public SyncCache typingNotifier;

  public final Map<String, ConversationUsers> conversationUsers = new HashMap<>();

  /**
   * Creates and stores an empty entry on first lookup, so it never returns null. The map is not
   * synchronized; the posted callers here reach it on the main thread.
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
    loadingSubject = BehaviorSubject.createDefault(false);
    stateSubject = io.reactivex.subjects.PublishSubject.create();
    changeSubject = io.reactivex.subjects.PublishSubject.create();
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
    loadingSubject.onNext(loading);

  }

  /**
   * Clears the users of every conversation under the account and always emits a change.
   */
  public void clearConversation(String accountID) {
    mainHandler.post(() -> {
      ConversationUsers users = getConversationState(accountID);
      users.usersByConversation.clear();
      changeSubject.onNext(true);
    });
  }

  public void updateAccountState(Account account, FetchState state) {
    synchronized (lock) {
      stateSubject.onNext(state);
    }
  }

  public void stopSync() {
    PresenceCache.INSTANCE.clearAll();
  }

  public void setUserTyping(String account, String conversation, String user, boolean active) {
    mainHandler.post(() -> {
      ConversationUsers users = getConversationState(account);
      users.onUserTyping(conversation, user, active);
      changeSubject.onNext(true);
    });
  }

  /**
   * Emits a change only when onUserLeft reports that the user was removed.
   */
  public void removeUserFromAll(String account, String userJid) {
    mainHandler.post(() -> {
      ConversationUsers users = getConversationState(account);
      if (users.onUserLeft(userJid)) {
        changeSubject.onNext(true);
      }
    });
  }

  {
    FetchState state = FetchState.IDLE;
  }
}
