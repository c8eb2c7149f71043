/*
 * Adds an account through AccountManager2 in the add-account flow, after the shared checks in
 * LoginPresenter have passed. Progress is shown first, then either success or a mapped LoginError,
 * both delivered on the main thread.
 */
package app.login2;

import app.presence.AccountManager2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ExistingAccountLoginPresenter extends LoginPresenter {
    @Override
    public void login(String productId, String username, String password, boolean remeberMe) {
        // Delegates straight to the base class, which does the validation and then calls doLogin.
        super.login(productId, username, password, remeberMe);
    }

    @Override
    public void doLogin(String productId, String username, String password, boolean remeberMe) {
        view.showLoginProgress();

        Disposable disposable = AccountManager2.getInstance().createAccount(productId, username, password, remeberMe, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((account) -> {
                    saveCredentials(productId, username, remeberMe);
                    view.showLoginSuccess();
                }, (e) -> view.showLoginError(LoginError.fromThrowable(e)));

                disposables.add(disposable);
    }
}
