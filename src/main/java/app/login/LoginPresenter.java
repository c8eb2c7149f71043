package app.login;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.chat.jid.Jid;
import app.xmpp.service.ChatServiceRegistry;
import com.tordevia.swiss.securium.database.AppDatabase;
import app.db.conversation.AccountRoomDao;
import com.tordevia.swiss.securium.fragments.BasePresenter;
import com.tordevia.swiss.securium.model.room.Account;
import app.presence.AccountManager2;
import app.presence.AccountSyncManager;
import app.security.DatabaseSecurityManager;
import d.a.a.a.s0.LocaleHelper;

import common.navigation.ActivityNavigator;

import java.util.Date;
import java.util.concurrent.Callable;

import q.c.a0.c;
import q.c.b0.f;
import q.c.e0.b;
import q.c.u_2;

import app.account.token.AccountKey;
import app.account.token.SharedAccount;

public class LoginPresenter extends BasePresenter<LoginView> {
	public void signIn(String product, String jid, String access, String refresh) {
		SecuriumApplication application = SecuriumApplication.instance;
		c subscription = DatabaseSecurityManager.getInstance().unlockedState
				.a(unlocked -> unlocked)
				.a()
				.a(unlocked -> {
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
									c sub = u_2.a((Callable<Account>) () -> {
										AccountSyncManager syncManager = AccountManager2.getInstance().syncManager;
										AccountKey key = syncManager.getKey(newAccount, true);
										if (syncManager.storage.find(key) == null) {
											syncManager.addAccount(newAccount);
										}
										SharedAccount shared = syncManager.storage.find(key);
										if (shared != null) {
											shared.accessToken = access;
											shared.refreshToken = refresh;
											// the access token is taken as valid for one hour
											Date expiresAt = new Date();
											expiresAt.setTime(expiresAt.getTime() + 3600000L);
											shared.expiresAt = expiresAt;
											syncManager.storage.dao.update(shared);
										}
										AccountRoomDao dao = (AccountRoomDao) AppDatabase.instance.accountDao();
										dao.database.c();
										Account saved;
										try {
											saved = ActivityNavigator.insertAccount(dao, newAccount);
											dao.database.m();
										} finally {
											dao.database.e();
										}
										return saved;
									})
											.b((f<Account, q.c.f>) credentials -> AccountManager2.getInstance().activateAccountAsync(credentials))
											.b(b.b())
											.a(q.c.z.a.a.a())
											.a(() -> {
												view.setProgress(false, null);
												view.setCompleted();
											}, throwable -> view.setProgress(false, throwable));
									disposables.c(sub);
								} else {
									String err = LocaleHelper.resources.getString(2131886484);
									view.setProgress(false, new RuntimeException(err));
								}
							}
						} catch (Exception e) {
							view.setProgress(false, e);
						}
					}
				}, throwable -> {
					LoginView view = e_3;
					view.setProgress(false, throwable);
				});
		disposables.c(subscription);
	}
}
