/*
 * Implements LoginView by passing each of its seven calls to every view in the set `b`, and wraps
 * each call in a command. Every method keeps one order. It builds the command and passes it to
 * `this.a.a(command).a(this.a.a_4, command)`. Then, only if the set is non-null and non-empty, it
 * calls the same method on each view and ends with `this.a.a(command).b(this.a.a_4, command)`.
 * Each nested command stores the call's arguments, and its `a(f)` casts the given view to
 * LoginView and repeats the call. The first string each command hands its base constructor is the
 * name of the method it replays.
 */
package app.ui.main;

import com.tordevia.swiss.securium.model.room.Account;

import app.login2.LoginError;

import d.d.a.f;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LoginViewDispatcher extends d.d.a.l.a<LoginView> implements LoginView {
    public LoginViewDispatcher() {
    }

    @Override
    public void showError(Throwable error) {
        LoginShowErrorCommand command = new LoginShowErrorCommand(error);
        // The command is handed over before the view set is read, so it reaches `this.a` even when
        // no view is attached.
        this.a.a(command).a(this.a.a_4, command);
        Set<LoginView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                LoginView daoViewState = (LoginView) iterator.next();
                daoViewState.showError(error);
            }
            // This runs only after the loop has reached at least one view; with a null or empty
            // set the method ends after the first call.
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    @Override
    public void updateAccountDrawer(List<Account> accounts) {
        // The command keeps the same list object, not a copy, so a later replay passes on whatever
        // that list holds by then.
        UpdateAccountDrawerCommand command = new UpdateAccountDrawerCommand(accounts);
        this.a.a(command).a(this.a.a_4, command);
        Set<LoginView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                LoginView daoViewState = (LoginView) iterator.next();
                daoViewState.updateAccountDrawer(accounts);
            }
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    @Override
    public void showLoginProgress() {
        // The command carries no data, so replaying it only calls showLoginProgress again.
        ShowLoginProgressCommand command = new ShowLoginProgressCommand();
        this.a.a(command).a(this.a.a_4, command);
        Set<LoginView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                LoginView daoViewState = (LoginView) iterator.next();
                daoViewState.showLoginProgress();
            }
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    @Override
    public void updateUnreadCount(int count) {
        // The count is stored unchecked, so zero, a negative number or any other int reaches the
        // views as given.
        UpdateUnreadCountCommand command = new UpdateUnreadCountCommand(count);
        this.a.a(command).a(this.a.a_4, command);
        Set<LoginView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                LoginView daoViewState = (LoginView) iterator.next();
                daoViewState.updateUnreadCount(count);
            }
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    @Override
    public void showLoginSuccess(Account account) {
        // Nothing here checks the account, so a null account is relayed and stored like any other.
        ShowLoginSuccessCommand command = new ShowLoginSuccessCommand(account);
        this.a.a(command).a(this.a.a_4, command);
        Set<LoginView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                LoginView daoViewState = (LoginView) iterator.next();
                daoViewState.showLoginSuccess(account);
            }
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    @Override
    public void showLoginError(Account account, LoginError error) {
        // Account and error travel together, so a replay reports the failure for the same account.
        ShowLoginErrorCommand command = new ShowLoginErrorCommand(account, error);
        this.a.a(command).a(this.a.a_4, command);
        Set<LoginView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                LoginView daoViewState = (LoginView) iterator.next();
                daoViewState.showLoginError(account, error);
            }
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    /**
     * LoginView's default for this call does nothing, so views that don't override it ignore both
     * the direct call and any replay; the calls on `this.a` still happen.
     */
    @Override
    public void onAccountSelected(Account account) {
        AccountSelectedCommand command = new AccountSelectedCommand(account);
        this.a.a(command).a(this.a.a_4, command);
        Set<LoginView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                LoginView daoViewState = (LoginView) iterator.next();
                daoViewState.onAccountSelected(account);
            }
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    /**
     * The error, progress, success and login error commands share one strategy class; the drawer,
     * unread count and account selected commands use the other.
     */
    public class LoginShowErrorCommand extends d.d.a.l.b {
        public final Throwable error;

        public LoginShowErrorCommand(Throwable error) {
            super("showError", d.d.a.l.d.b.class);
            this.error = error;
        }

        /**
         * The cast is unchecked, so the view passed in must implement LoginView; the same holds
         * for every command below.
         */
        @Override
        public void a(f mvpView) {
            ((LoginView) mvpView).showError(this.error);
        }
    }

    public class ShowLoginErrorCommand extends d.d.a.l.b {
        /**
         * Both fields are final, so a command always replays the exact pair of references it was
         * built with.
         */
        public final Account account;
        public final LoginError error;

        public ShowLoginErrorCommand(Account account, LoginError error) {
            super("showLoginError", d.d.a.l.d.b.class);
            this.account = account;
            this.error = error;
        }

        @Override
        public void a(f mvpView) {
            ((LoginView) mvpView).showLoginError(this.account, this.error);
        }
    }

    public class ShowLoginProgressCommand extends d.d.a.l.b {
        /**
         * The command has no fields, so every instance replays the same call.
         */
        public ShowLoginProgressCommand() {
            super("showLoginProgress", d.d.a.l.d.b.class);
        }

        @Override
        public void a(f mvpView) {
            ((LoginView) mvpView).showLoginProgress();
        }
    }

    public class ShowLoginSuccessCommand extends d.d.a.l.b {
        public final Account account;

        public ShowLoginSuccessCommand(Account account) {
            super("showLoginSuccess", d.d.a.l.d.b.class);
            this.account = account;
        }

        @Override
        public void a(f mvpView) {
            ((LoginView) mvpView).showLoginSuccess(this.account);
        }
    }

    public class UpdateUnreadCountCommand extends d.d.a.l.b {
        public final int unreadCount;

        public UpdateUnreadCountCommand(int unreadCount) {
            super("updateUnreadCount", d.d.a.l.d.a.class);
            this.unreadCount = unreadCount;
        }

        @Override
        public void a(f mvpView) {
            ((LoginView) mvpView).updateUnreadCount(this.unreadCount);
        }
    }

    public class AccountSelectedCommand extends d.d.a.l.b {
        public final Account account;

        public AccountSelectedCommand(Account account) {
            super("onAccountSelected", d.d.a.l.d.a.class);
            this.account = account;
        }

        @Override
        public void a(f mvpView) {
            ((LoginView) mvpView).onAccountSelected(this.account);
        }
    }

    public class UpdateAccountDrawerCommand extends d.d.a.l.b {
        /**
         * Holds the list given to updateAccountDrawer, which may be null or empty; `a(f)` passes
         * it on unchanged.
         */
        public final List<Account> accounts;

        public UpdateAccountDrawerCommand(List<Account> accounts) {
            super("updateAccountDrawer", d.d.a.l.d.a.class);
            this.accounts = accounts;
        }

        @Override
        public void a(f mvpView) {
            ((LoginView) mvpView).updateAccountDrawer(this.accounts);
        }
    }
}
