/*
 * Callbacks a login screen receives from its presenter; showProgress takes an operation state and
 * the id of the busy account, which the presenters pass as null once work ends.
 */
package app.accounts.login;

import com.tordevia.swiss.securium.model.room.Account;

import app.login2.LoginError;
import d.a.a.a.account.state.AccountOperation;
import com.arellomobile.mvp.MvpView;

import java.util.List;

public interface LoginView extends MvpView {

    void showAccounts(List<Account> accountList);

    void showLoginSuccess();

    void showProgress(AccountOperation progressState, String progressJid);

    void showError(Throwable e);

    void showLoginError(Account account, LoginError loginError);
}
