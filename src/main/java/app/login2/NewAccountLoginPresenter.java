/*
 * Logs in by creating a new account and then activating it, and reports success only after
 * activation completes.
 */
package app.login2;

import app.presence.AccountManager2;
import app.xmpp.service.ChatServiceRegistry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class NewAccountLoginPresenter extends LoginPresenter {
    @Override
    public void doLogin(String productId, String username, String password, boolean remeberMe) {

        // Without a registered chat service listener the attempt fails at once as OTHER, before
        // any progress is shown.
        if (ChatServiceRegistry.getListener() == null) {
            view.showLoginError(LoginError.fromType(LoginError.LoginErrorType.OTHER));
            return;
        }

        view.showLoginProgress();

        AccountManager2 accountManager = AccountManager2.getInstance();
        // The created account is passed to activateAccount; an error from either step reaches the
        // error callback, and credentials are saved only when both steps succeed.
        Disposable disposable = accountManager.createAccount(productId, username, password, remeberMe, true)
                .flatMapCompletable(account -> accountManager.activateAccount(account))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    saveCredentials(productId, username, remeberMe);
                    view.showLoginSuccess();
                    }, (e) -> view.showLoginError(LoginError.fromThrowable(e)));

        disposables.add(disposable);
    }
}
