/*
 * Adds two ways to log in to the account list presenter: with a token, or from an account's saved
 * data. Both funnel into performLogin, which reports LOGGING_IN with the account id, then on the
 * main thread reports NONE followed by success, or LOGGING_IN_ERROR followed by a LoginError built
 * from the throwable.
 */
package app.accounts.login;

import com.tordevia.swiss.securium.model.room.Account;

import app.login2.LoginError;
import app.presence.AccountManager2;
import d.a.a.a.account.state.AccountOperation;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import app.account.token.TokenResult;

public class LoginPresenter extends AccountsPresenter {
    public LoginPresenter(AccountManager2 manager) {
        super();
    }

    public void login(Account account, final String token) {
        final AccountManager2 accountManager = AccountManager2.getInstance();
        // A session is fetched on the io scheduler, then the token and its result are written to
        // the system account; login completes only after both steps.
        performLogin(account, accountManager.fetchSessionWithToken(account,token, true).subscribeOn(Schedulers.io())
                .flatMapCompletable((Function<TokenResult, CompletableSource>) tokenResult -> accountManager.updateSystemAccount(token, account, tokenResult)));
    }

    public void loginSavedAccount(Account account) {
        performLogin(account, AccountManager2.getInstance().activateAccountAsync(account));
    }

    public final void performLogin(final Account account, Completable loginAction) {
        // When this check fails, the view receives a NO_INTERNET error and no progress state is
        // shown.
        if (!m.a0.l_2.l()) {
            getViewState().showLoginError(account, LoginError.fromType(LoginError.LoginErrorType.NO_INTERNET));
            return;
        }
        getViewState().showProgress(AccountOperation.LOGGING_IN, account.getAccountId());
        final Disposable disposable = loginAction
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // Progress is cleared before success, so the screen's dialog is dismissed
                    // before it navigates away.
                    getViewState().showProgress(AccountOperation.NONE, null);
                    getViewState().showLoginSuccess();
                }, e -> {
                    getViewState().showProgress(AccountOperation.LOGGING_IN_ERROR, null);
                    getViewState().showLoginError(account,LoginError.fromThrowable(e));
                });

        disposables.add(disposable);
    }
}
