/*
 * Wraps an AccountTokenManager whose accountStore keeps per-account passwords and tokens, keyed by
 * the AccountKey that buildSyncRequest derives from an Account. The singleton is created lazily.
 * Its constructor initialises the store with the application, and store errors are passed on and
 * shown as a long toast.
 */
package app.presence;

import android.widget.Toast;

import ch.tordevia.securium.sdk.account.AccountException;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.model.room.Account;

import app.account.token.AccountKey;
import app.account.token.AccountTokenManager;
import app.jingle.session.Jid;

public class AccountSyncManager {
  public static AccountSyncManager instance;

  public AccountSyncManager() {
    syncClient = new AccountTokenManager();
    syncClient.accountStore.init(SecuriumApplication.instance);
    syncClient.accountStore.errorListener = error -> {
      d.f.a.a.a(error);
      Toast.makeText(SecuriumApplication.instance, error.getLocalizedMessage(), Toast.LENGTH_LONG)
              .show();
    };
  }

  public static AccountSyncManager getInstance() {
    if (instance == null) {
      synchronized (AccountSyncManager.class) {
        if (instance == null) {
          instance = new AccountSyncManager();
        }
      }
    }
    return instance;
  }

  public AccountTokenManager syncClient;
  /**
   * Optional callback, which may be null; AccountManager2.fetchSession calls it when a token
   * request gets an OAuth error response.
   */
  public SyncErrorListener errorListener;

  /**
   * Only clears the tokens stored under the account's key, with the realm included.
   */
  public void addSystemAccount(Account account) throws AccountException {
    AccountKey request = buildSyncRequest(account, true);
    syncClient.accountStore.clearTokens(request);
  }

  public void updateSystemAccount(Account account) throws AccountException {
    AccountKey request = buildSyncRequest(account, true);
    syncClient.accountStore.addAccountWithPassword(request, account.getPassword());
  }

  /**
   * With useDomain false the realm is null. For a JID of user "bob" at domain "acme", the key is
   * (productId, "bob", "acme" or null, display name).
   */
  public final AccountKey buildSyncRequest(Account account, boolean useDomain) {
    Jid jid = account.getJid();

    String productId = account.getProductID();
    String userName = jid.getUsername();
    String realm = (useDomain) ? jid.getDomain() : null;
    String accountName = account.getSystemDisplayName();

    return new AccountKey(productId, userName, realm, accountName);
  }

  public interface SyncErrorListener {
    void onTokenError();
  }
}
