/*
 * Signs an account in from link parameters once the database is unlocked. It first checks that
 * chat services exist, that the jid has a localpart and that an account may be added. On an io
 * thread it then stores the account and its tokens and activates it. Each outcome reaches the view
 * through setProgress, success ends with setCompleted, and both subscriptions are kept in
 * disposables.
 */
package app.login;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import app.jingle.session.Jid;
import app.xmpp.service.ChatServiceRegistry;
import com.tordevia.swiss.securium.database.AppDatabase;
import app.db.conversation.AccountRoomDao;
import app.base.BasePresenter;
import com.tordevia.swiss.securium.model.room.Account;
import app.presence.AccountManager2;
import app.presence.AccountSyncManager;
import app.security.DatabaseSecurityManager;
import d.a.a.a.s0.LocaleHelper;

import common.navigation.ActivityNavigator;

import java.util.Date;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import app.account.token.AccountKey;
import app.account.token.SharedAccount;

public class LoginPresenter extends BasePresenter<LoginView> {
	public void signIn(String product, String jid, String access, String refresh) {
		SecuriumApplication application = SecuriumApplication.instance;
		Disposable subscription = DatabaseSecurityManager.getInstance().unlockedState
				.filter(unlocked -> unlocked)
				.firstElement()
				.subscribe(unlocked -> {
					LoginView view = e_3;
					view.setProgress(true, null);

					Jid account = Jid.parse(jid);
					if (ChatServiceRegistry.getListener() == null) {
						String res = LocaleHelper.resources.getString(R.string.application_found_no_services);
						view.setProgress(false, new Exception(res));
					} else {
						try {
							if (account.localpart.isEmpty()) {
								String message = "Invalid jid: " + account;
								view.setProgress(false, new RuntimeException(message));
							} else {
								if (ActivityNavigator.canAddAccount()) {
									// the login in the link carries "_at_" in place of '@'
									final String login = account.localpart.replaceFirst("_at_", "@");
									Account newAccount = new Account(account, null, product, login);
									Disposable sub = Single.fromCallable(() -> {
										AccountSyncManager syncManager = AccountManager2.getInstance().systemAccounts;
										AccountKey key = syncManager.buildSyncRequest(newAccount, true);
										// The account is created only when no entry exists for the
										// key, then looked up again, so the tokens are written
										// whether it was new or already present.
										if (syncManager.syncClient.accountStore.findAccount(key) == null) {
											syncManager.updateSystemAccount(newAccount);
										}
										SharedAccount shared = syncManager.syncClient.accountStore.findAccount(key);
										if (shared != null) {
											shared.accessToken = access;
											shared.refreshToken = refresh;
											// the access token is taken as valid for one hour
											Date expiresAt = new Date();
											// 3600000 ms is 60 × 60 × 1000, so a login at 12:00:00
											// gets an expiry of 13:00:00.
											expiresAt.setTime(expiresAt.getTime() + 3600000L);
											shared.tokenExpiresAt = expiresAt;
											syncManager.syncClient.accountStore.updateAccount(shared);
										}
										AccountRoomDao dao = (AccountRoomDao) AppDatabase.Companion.getAccountDao();
										// c() runs before the insert and m() only after
										// insertAccount returns. e() sits in finally, so it runs
										// even when the insert throws, and that exception then
										// fails the Single.
										dao.__db.c();
										Account saved;
										try {
											saved = ActivityNavigator.insertAccount(dao, newAccount);
											dao.__db.m();
										} finally {
											dao.__db.e();
										}
										return saved;
									})
											.flatMapCompletable((Function<Account, io.reactivex.CompletableSource>) credentials -> AccountManager2.getInstance().activateAccountAsync(credentials))
											.subscribeOn(Schedulers.io())
											.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
											.subscribe(() -> {
												view.setProgress(false, null);
												view.setCompleted();
											}, throwable -> view.setProgress(false, throwable));
									disposables.add(sub);
								} else {
									String err = LocaleHelper.resources.getString(R.string.no_internet_connection);
									view.setProgress(false, new RuntimeException(err));
								}
							}
						} catch (Exception e) {
							// Only exceptions thrown inside the try, while checking and building
							// the chain, land here; failures of the background work reach the view
							// through the chain's own error callback.
							view.setProgress(false, e);
						}
					}
				}, throwable -> {
					LoginView view = e_3;
					// An error from unlockedState itself is shown as a failed login.
					view.setProgress(false, throwable);
				});
		disposables.add(subscription);
	}
}
