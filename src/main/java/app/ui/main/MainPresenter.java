package app.ui.main;

import android.os.Handler;
import android.os.Looper;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.dao.AccountDao;
import com.tordevia.swiss.securium.model.room.Account;

import app.db.conversation.AccountRoomDao;
import app.presence.AccountManager2;
import app.presence.CallManager;
import app.ui.BaseAccountPresenter;
import app.login2.LoginError;
import d.a.a.a.s0.LocaleHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class MainPresenter extends BaseAccountPresenter<LoginView> {

    /**
     * Callbacks that may come from other threads post their view work through this handler on the
     * main looper.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void c() {
        super.c();
        // Registered under the "accounts" key; results are observed on the scheduler from
        // q.c.z.a.a.a before they reach the view.
        addSubscription("accounts",
            AppDatabase.Companion.getAccountDao().observeAccounts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accounts -> e_3.updateAccountDrawer(accounts), e -> e_3.showError(e)));
    }

    public void reportLoginError(Account account, Throwable e) {
        // The error is posted to the main looper because the caller's thread is not known.
        mainHandler.post(() -> {
            e_3.showLoginError(account, LoginError.fromThrowable(e));
        });
    }

    @Override
    public void observeUnreadCount(Account selected, Throwable error) {
        // A null account means there is nothing to count, so the passed error is shown instead.
        if (selected != null) {
            String accountId = selected.accountId;
            // Registered under "unread_count", separate from the accounts subscription.
            addSubscription("unread_count",
                AppDatabase.Companion.getMessageDao()
                    .unreadCount(accountId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unread -> e_3.updateUnreadCount(unread.intValue()), e -> e_3.showError(e)));
        } else {
            e_3.showError(error);
        }
    }

    @Override
    public void a() {
        super.a();
    }

    public void renameAccount(Account account, String newName, Object result) {
        AccountDao dao = AppDatabase.Companion.getAccountDao();
        String accountId = account.accountId;
        dao.renameAccount(accountId, newName);
        // Logs in again after the rename, posted to the main looper.
        mainHandler.post(() -> login(account));
    }

    public void login(Account account) {
        // No login starts while a call is in progress; the user gets an OTHER-type error instead.
        if (CallManager.INSTANCE.hasCall()) {
            String resMsg = LocaleHelper.resources.getString(R.string.call_desc);
            e_3.showLoginError(account, new LoginError(LoginError.LoginErrorType.OTHER, resMsg));
        } else {
            io.reactivex.disposables.Disposable subscribe =
                AccountManager2.getInstance().activateAccountAsync(account)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NoOpAction.INSTANCE, e -> e_3.showError(e));
            disposables.add(subscribe);
            // Success is shown as soon as activation is subscribed, before it finishes; a later
            // failure reaches showError.
            e_3.showLoginSuccess(account);
        }
    }

    /** Switching to an account that needs no typed password: as login(account). */
    public void selectAccount(Account account) {
        login(account);
    }

    /** A password sign-in that failed: as reportLoginError. */
    public void onLoginError(Account account, Throwable e) {
        reportLoginError(account, e);
    }

    /**
     * A password sign-in that got its token: the password is stored with the account, which then
     * becomes the current one; the view hears of it on the main thread.
     */
    public void onLoginSuccess(Account account, String password, app.account.token.TokenResult result) {
        io.reactivex.disposables.Disposable subscription =
            io.reactivex.Completable.wrap(AccountManager2.getInstance().updateSystemAccount(password, account, result))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> e_3.showLoginSuccess(account), e -> e_3.showError(e));
        disposables.add(subscription);
    }
}
