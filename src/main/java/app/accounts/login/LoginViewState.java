/*
 * Stands between the presenter and the attached LoginView instances. Each LoginView method wraps
 * its arguments in a matching command, passes it to a.a(command) together with a.a_4, calls the
 * same method on every view in b, and ends with a second call on that same object. A command's
 * apply repeats the original call on one view, so it can be applied again later. The three display
 * commands share one strategy class and the two error commands share another.
 */
package app.accounts.login;

import com.tordevia.swiss.securium.model.room.Account;

import app.login2.LoginError;
import d.a.a.a.account.state.AccountOperation;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;

import java.util.List;

public class LoginViewState extends MvpViewState<LoginView> implements LoginView {

    public LoginViewState() {
        super();
    }

    @Override
    public void showAccounts(List<Account> accounts) {
        UpdateAccountsCommand command = new UpdateAccountsCommand(accounts);
        a.a(command).a(a.a_4, command);

        // With b null or empty, the method returns early, so only the first call on the command's
        // handler is made.
        if (null == b || b.isEmpty()) {
            return;
        }

        for (LoginView loginviewLayer : b) {
            loginviewLayer.showAccounts(accounts);
        }
        // Runs only after every view in b has received the call.
        a.a(command).b(a.a_4, command);
    }

    @Override
    public void showLoginSuccess() {
        ShowLoginSuccessCommand command = new ShowLoginSuccessCommand();
        a.a(command).a(a.a_4, command);

        if (null == b || b.isEmpty()) {
            return;
        }

        for (LoginView loginviewLayer : b) {
            loginviewLayer.showLoginSuccess();
        }
        a.a(command).b(a.a_4, command);
    }

    @Override
    public void showProgress(AccountOperation progressState, String progressMessage) {
        ShowProgressCommand command = new ShowProgressCommand(progressState, progressMessage);
        a.a(command).a(a.a_4, command);

        if (null == b || b.isEmpty()) {
            return;
        }

        for (LoginView loginviewLayer : b) {
            loginviewLayer.showProgress(progressState, progressMessage);
        }
        a.a(command).b(a.a_4, command);
    }

    @Override
    public void showError(Throwable e) {
        ShowErrorCommand command = new ShowErrorCommand(e);
        a.a(command).a(a.a_4, command);

        if (null == b || b.isEmpty()) {
            return;
        }

        for (LoginView loginviewLayer : b) {
            loginviewLayer.showError(e);
        }
        a.a(command).b(a.a_4, command);
    }

    @Override
    public void showLoginError(Account account, LoginError loginError) {
        ShowLoginErrorCommand command = new ShowLoginErrorCommand(account, loginError);
        a.a(command).a(a.a_4, command);

        if (null == b || b.isEmpty()) {
            return;
        }

        for (LoginView loginviewLayer : b) {
            loginviewLayer.showLoginError(account, loginError);
        }
        a.a(command).b(a.a_4, command);
    }
    public class UpdateAccountsCommand extends ViewCommand<LoginView> {
        /**
         * The list is kept by reference, so changes made to it later also appear when the command
         * is applied.
         */
        public final List<Account> accounts;

        public UpdateAccountsCommand(List<Account> accounts) {
            // Tagged update, unlike the other commands, which are tagged with their method name.
            super("update", d.d.a.l.d.a.class);
            this.accounts = accounts;
        }

        @Override
        public void apply(LoginView mvpView) {
            mvpView.showAccounts(this.accounts);
        }
    }

    public class ShowLoginSuccessCommand extends ViewCommand<LoginView> {
        public ShowLoginSuccessCommand() {
            super("showLoginSuccess", d.d.a.l.d.a.class);
        }

        @Override
        public void apply(LoginView mvpView) {
            mvpView.showLoginSuccess();
        }
    }

    public class ShowProgressCommand extends ViewCommand<LoginView> {
        public final AccountOperation progressState;
        public final String progressMessage;

        public ShowProgressCommand(AccountOperation progressState, String progressMessage) {
            super("showProgress", d.d.a.l.d.a.class);
            this.progressState = progressState;
            this.progressMessage = progressMessage;
        }

        @Override
        public void apply(LoginView mvpView) {
            mvpView.showProgress(this.progressState, this.progressMessage);
        }
    }

    public class ShowErrorCommand extends ViewCommand<LoginView> {
        public final Throwable e;

        public ShowErrorCommand(Throwable e) {
            // Error commands use a different strategy class from the three display commands.
            super("showError", d.d.a.l.d.b.class);
            this.e = e;
        }

        @Override
        public void apply(LoginView mvpView) {
            mvpView.showError(this.e);
        }
    }

    public class ShowLoginErrorCommand extends ViewCommand<LoginView> {
        public final Account account;
        public final LoginError loginResult;

        public ShowLoginErrorCommand(Account account, LoginError loginResult) {
            super("showLoginError", d.d.a.l.d.b.class);
            this.account = account;
            this.loginResult = loginResult;
        }

        @Override
        public void apply(LoginView mvpView) {
            mvpView.showLoginError(this.account, this.loginResult);
        }
    }
}
