/*
 * Keeps the app's one signed-in account and moves accounts between the Room database, the system
 * account store wrapped by AccountSyncManager, and the chat service. Token work goes through
 * fetchSession and fetchSessionWithToken, which build an AccountKey and call the sync client.
 * createAccount, activateAccountAsync and login wrap those calls in RxJava and then store or apply
 * the account. applyAccount is the path that switches the active account: it writes to the DAO,
 * points the per-account helpers at the account, updates currentAccount under lock and then tells
 * the chat service. Subscribers to accountSubject see each switch, and emptyAccount stands for "no
 * account".
 */
package app.presence;

import android.content.Context;
import android.text.TextUtils;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.dao.AccountDao;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.XmppException;
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse;

import app.account.token.AccountKey;
import app.account.token.SharedAccount;
import app.account.token.TokenResult;
import app.alerts.AvatarLoader;
import app.alerts.SingleFactory;
import d.a.a.a.s0.LocaleHelper;
import app.settings2.SettingsHolder;
import app.jingle.session.Jid;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Single;

public class AccountManager2 {
  /**
   * volatile lets the double-checked locking in getInstance hand other threads a fully built
   * manager.
   */
  public volatile static AccountManager2 instance;

  public static AccountManager2 getInstance() {
    if (instance == null) {
      synchronized (AccountManager2.class) {
        if (instance == null) {
          instance = new AccountManager2();
        }
      }
    }
    return instance;
  }

  /**
   * Placeholder used instead of null, so accountSubject and currentAccount hold an Account even
   * when nobody is signed in; its connection state is OFFLINE.
   */
  public static Account emptyAccount =
      new Account("", "", "",
          "", null, 0,
          null, null, null,
          "", 0, null, null,
          XmppConnection.ConnectionState.OFFLINE);

  /**
   * Guards currentAccount together with the emission to accountSubject, so readers and subscribers
   * see account switches in the same order.
   */
  public final Object lock = new Object();
  public final AccountSyncManager systemAccounts;
  /**
   * A BehaviorSubject replays the latest account to each new subscriber, starting with
   * emptyAccount.
   */
  public final BehaviorSubject<Account> accountSubject;
  public Account currentAccount;

  public AccountManager2() {
    accountSubject = BehaviorSubject.createDefault(emptyAccount);
    currentAccount = emptyAccount;

    systemAccounts = AccountSyncManager.getInstance();
  }

  /**
   * A null argument is stored as emptyAccount, and the emission happens while the lock is still
   * held.
   */
  public final void setCurrentAccount(Account account) {
    synchronized (lock) {
      if (account != null) {
        currentAccount = account;
      }
      else {
        currentAccount = emptyAccount;
      }

      accountSubject.onNext(currentAccount);
    }
  }

  public Account getCurrentAccount() {
    synchronized (lock) {
      return currentAccount;
    }
  }


  /**
   * Clears the stored password in the database, then clears the store's tokens through
   * addSystemAccount. A store failure is printed and not rethrown, so the password is cleared even
   * when the store fails.
   */
  public final void saveAccountLocally(Account account) {
    synchronized (lock) {
      AppDatabase.Companion.getAccountDao().updatePassword(account.getAccountId(), null);
      try {
        systemAccounts.addSystemAccount(account);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Creates or updates local account from data, obtained from OAuth system
   *
   * @return Created or updated account
   */

  public Single<Account> createAccount(String accountName, String email, String password, boolean upsert, boolean overwrite) {
    // accountName and email must be non-null. Both are lowercased so the later lookup by username
    // and server does not depend on case.
    accountName = accountName.toLowerCase();
    email = email.toLowerCase();
    // An email containing "@" is used as the whole JID and marks a system account. Otherwise the
    // JID is built from a bare name: accountName "Acme" and email "Bob" give user "bob" at "acme"
    // plus the fixed domain suffix.
    boolean systemAccount = email.contains("@");

    Jid jid = Jid.parse(systemAccount ? email : email + "@" + accountName + ".securium.ch");

    Account account = new Account(jid.getBareJid(), password, accountName, jid.getResource());

    // The system-account flag becomes the reset flag, and buildSyncRequest uses it as useDomain,
    // so a key for a bare-name account is built with a null realm.
    return fetchSessionWithToken(account, password, systemAccount)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .flatMap(tokenResult -> {
          // The database work runs inside fromCallable on the io scheduler chosen above, so any
          // exception thrown here becomes the Single's error.
          return Single.fromCallable(() -> {
            account.applyToken(tokenResult);
            if (!systemAccount) {
              account.setSystemDisplayName(account.getJid().getResource());
            }
            // A match needs the same productId, username and server; the account's other fields
            // play no part in it.
            Account existingAccount = AppDatabase.Companion.getAccountDao()
                .getAccountByProductIdUsernameServer(account.getProductID(), account.getUsername(),
                    account.getServer());

            if (existingAccount == null) {
              // Option 4 takes the upsert flag on both the insert path and the overwrite path.
              account.setOption(4, upsert);
              AppDatabase.Companion.getAccountDao().upsert(account);
              return account;
            }
            else if (overwrite) {
              existingAccount.applyToken(tokenResult);
              existingAccount.setOption(4, upsert);
              AppDatabase.Companion.getAccountDao().upsert(existingAccount);
              return existingAccount;
            }
            else {
              // The account exists and overwriting is not allowed, so the Single fails with
              // AccountExistsException and nothing is written.
              throw new AccountDao.AccountExistsException();
            }
          });
        });
  }

  public CompletableSource updateSystemAccount(String token, Account account, TokenResult tokenResult) {
    return Completable.fromRunnable(() -> {
      // The password is written only when a token is given and differs from the current one; a
      // null token leaves the stored password as it is.
      if (token != null && !token.equals(account.getPassword())) {
        AppDatabase.Companion.getAccountDao().updatePassword(account.getAccountId(), token);
        account.setPassword(token);
      }

      // A failing store update is printed, wrapped in a RuntimeException and passed on, but not
      // rethrown, so applyAccount below still runs.
      try {
        systemAccounts.updateSystemAccount(account);
      }
      catch (Exception e) {
        e.printStackTrace();
        d.f.a.a.a(new RuntimeException("Failed to add system account", e));
      }
      applyAccount(account);
    });
  }

  public CompletableSource activateAccount(Account account) {
    return Completable.fromRunnable(() -> {
      applyAccount(account);
    });
  }

  /**
   * The token result only gates activation and is not applied. If fetchSession fails, the
   * Completable errors and applyAccount never runs.
   */
  public Completable activateAccountAsync(Account account) {
    return fetchSessionAsync(account)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .flatMapCompletable(tokenResult -> Completable.fromRunnable(() -> {

          applyAccount(account);
        }));
  }

  /**
   * Fails at once with an XmppException when no chat service is registered. Otherwise the rest
   * runs on io after the service's connectAccount completes: first the database row is removed,
   * then the store entry. Store failures are wrapped and passed on without failing the
   * Completable.
   */
  public Completable deleteAccount(Account accountToDelete) {
    ChatService serviceListener = ChatServiceRegistry.getListener();
    if (serviceListener != null) {
      return serviceListener.connectAccount(accountToDelete)
          .observeOn(io.reactivex.schedulers.Schedulers.io())
          .andThen(Completable.fromRunnable(() -> {
            AppDatabase.Companion.getAccountDao().remove(accountToDelete);
            try {
              AccountKey request = systemAccounts.buildSyncRequest(accountToDelete, true);
              systemAccounts.syncClient.accountStore.removeAccount(request);
            }
            catch (Exception e) {
              e.printStackTrace();
              d.f.a.a.a(new RuntimeException("Failed to delete system account", e));
            }

            Account currentAccount = getCurrentAccount();
            // Deleting the active account also ends the session through applyAccount(null).
            if (currentAccount != null &&
                TextUtils.equals(accountToDelete.getAccountId(), currentAccount.getAccountId())) {
              applyAccount(null);
            }
          }));
    }
    else {
      return Completable.error(new XmppException(
          LocaleHelper.getResources().getString(R.string.you_can_t_leave_a_group_on_non_chat_page)));
    }
  }

  /**
   * Order: pass null to the DAO's replace, clear the account's password and stored tokens, mark
   * the roster for refetching, then drop the current account and the chat session.
   */
  public void logout() {
    Account currentAccount = getCurrentAccount();

    if (currentAccount == null) {
      return;
    }

    AppDatabase.Companion.getAccountDao().replace(null);
    saveAccountLocally(currentAccount);
    SettingsHolder.getGlobalInstance().setAlreadyFetchedRoster(false);
    applyAccount(null);
  }

  public Completable logoutCompletable() {
    return Completable.fromRunnable((Runnable) this::logout);
  }

  /**
   * Whatever getActiveAccount returns is applied. A null result goes down the sign-out path.
   */
  public void restoreCurrentAccount() {
    applyAccount(AppDatabase.Companion.getAccountDao().getActiveAccount());
  }

  /**
   * The steps run in a fixed order: DAO replace, roster flag, call and typing helpers, avatar
   * loader, currentAccount, then the chat service. accountSubject subscribers therefore hear of
   * the switch before disconnectAccount or clearSession is called.
   */
  public final void applyAccount(Account account) {

    AppDatabase.Companion.getAccountDao().replace(account);

    if (account != null) {
      Account currentAccount = getCurrentAccount();

      // The roster is marked for refetching only when the account id changes; applying the same
      // account again keeps the flag. account.getAccountId() must be non-null here.
      if (currentAccount == null || !account.getAccountId().equals(currentAccount.getAccountId())) {
        SettingsHolder.getGlobalInstance().setAlreadyFetchedRoster(false);
      }

      CallManager.INSTANCE.saveAccount(account);
      ChatStateStore.getInstance().typingNotifier.switchUser(account.getAccountId());

      AvatarLoader.instance.setCurrentAccount(account);

      setCurrentAccount(account);

      ChatService serviceListener = ChatServiceRegistry.getListener();
      if (serviceListener != null) {
        serviceListener.disconnectAccount(account);
      }
    }
    else {
      // With no account, the typing notifier is switched to null and currentAccount falls back to
      // emptyAccount.
      ChatStateStore.getInstance().typingNotifier.switchUser(null);
      setCurrentAccount(null);

      ChatService serviceListener = ChatServiceRegistry.getListener();
      if (serviceListener != null) {
        serviceListener.clearSession();

      }
    }
  }

  /**
   * Runs the token request synchronously on the calling thread. On an OAuth error response, the
   * optional errorListener is told first and then the same exception is rethrown.
   */
  public TokenResult fetchSession(Account account) throws OAuth2AccessTokenErrorResponse {
    AccountKey request = systemAccounts.buildSyncRequest(account, true);

    try {
      return systemAccounts.syncClient.getTokenSync(SecuriumApplication.instance, request);
    }
    catch (OAuth2AccessTokenErrorResponse exception) {
      AccountSyncManager.SyncErrorListener errorListener = systemAccounts.errorListener;
      if (errorListener != null) {
        errorListener.onTokenError();
      }
      throw exception;
    }
  }

  public Single<TokenResult> fetchSessionAsync(Account account) {
    Callable<TokenResult> callable = () -> fetchSession(account);
    return SingleFactory.Companion.createSingle(callable);
  }

  public Single<TokenResult> fetchSessionWithToken(Account account, String token, boolean reset) {
    Callable<TokenResult> callable = () -> {
      AccountKey request = systemAccounts.buildSyncRequest(account, reset);
      TokenResult result = systemAccounts.syncClient.requestTokenSync(SecuriumApplication.instance, request, token);
      return result;
    };
    return SingleFactory.Companion.createSingle(callable);
  }

  /**
   * True when the store holds either an access token or a refresh token for the account's key. Any
   * exception gives false.
   */
  public boolean verifySystemAccount(Context context, Account account) {
    try {

      AccountKey request = systemAccounts.buildSyncRequest(account, true);
      SharedAccount sharedAccount = systemAccounts.syncClient.getAccount(request);
      return sharedAccount.accessToken != null || sharedAccount.refreshToken != null;
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /** The current account, under the name the chat screen uses. */
  public Account getActiveAccount() {
    return getCurrentAccount();
  }

  /**
   * Signs the account in with its password: the token request of fetchSessionWithToken, whose
   * result the caller then applies.
   */
  public Single<TokenResult> login(Account account, String password, boolean reset) {
    return fetchSessionWithToken(account, password, reset);
  }
}
