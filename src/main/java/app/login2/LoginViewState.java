/*
 * Sits between the login presenter and its views. Every LoginView call is wrapped in a command
 * object, passed to the cache held in the inherited field a, then forwarded to each view in the
 * inherited collection b. Each command class keeps the call's arguments and repeats that call on
 * whatever view its a method receives. All five interface methods follow this same pattern.
 */
package app.login2;

import d.d.a.f;

// Each call lets the command's strategy record it before it is sent to the
// attached views, and again after they have received it.
public class LoginViewState extends d.d.a.l.a<LoginView> implements LoginView {

    @Override
    public void showLoginError(LoginError error) {
        ShowLoginErrorCommand command = new ShowLoginErrorCommand(error);
        d.d.a.l.c<LoginView> cache = a;
                cache.a(command).a(cache.a_4, command);

        // With no attached views the method returns right after the first cache call, so both the
        // view loop and the closing cache call are skipped.
        if (b == null || (b.isEmpty())) {
            return ;
        }
        for (LoginView v : b) {
            v.showLoginError(error);
        }

        // Runs only after every attached view has handled the call; if a view throws, the loop
        // stops and this call is never made.
        cache.a(command).b(cache.a_4, command);

    }

    @Override
    public void showLoginSuccess() {
        ShowLoginSuccessCommand command = new ShowLoginSuccessCommand();
        d.d.a.l.c<LoginView> cache = a;
        cache.a(command).a(cache.a_4, command);

        if (b == null || (b.isEmpty())) {
            return ;
        }
        for (LoginView v : b) {
            v.showLoginSuccess();
        }

        cache.a(command).b(cache.a_4, command);

    }

    @Override
    public void showLoginProgress() {
        ShowLoginProgressCommand command = new ShowLoginProgressCommand();
        d.d.a.l.c<LoginView> cache = a;
        cache.a(command).a(cache.a_4, command);

        if (b == null || (b.isEmpty())) {
            return ;
        }
        for (LoginView v : b) {
            v.showLoginProgress();
        }

        cache.a(command).b(cache.a_4, command);

    }

    @Override
    public void clearErrors() {
        ClearErrorsCommand command = new ClearErrorsCommand();
        d.d.a.l.c<LoginView> cache = a;
        cache.a(command).a(cache.a_4, command);

        if (b == null || (b.isEmpty())) {
            return ;
        }
        for (LoginView v : b) {
            v.clearErrors();
        }

        cache.a(command).b(cache.a_4, command);

    }

    @Override
    public void setHasSavedAccounts(boolean hasSavedAccounts) {
        SetHasSavedAccountsCommand command = new SetHasSavedAccountsCommand(hasSavedAccounts);
        d.d.a.l.c<LoginView> cache = a;
        cache.a(command).a(cache.a_4, command);

        if (b == null || (b.isEmpty())) {
            return ;
        }
        for (LoginView v : b) {
            v.setHasSavedAccounts(hasSavedAccounts);
        }

        cache.a(command).b(cache.a_4, command);

    }

    /**
     * Keeps the error so the command can deliver it again to any LoginView passed to a.
     */
    public class ShowLoginErrorCommand extends d.d.a.l.b {
        public final LoginError error;

        public ShowLoginErrorCommand(LoginError error) {
            // All five commands pass the same class as their second constructor argument,
            // alongside the name of their method.
            super("showLoginError", d.d.a.l.d.a.class);
            this.error = error;
        }

        @Override
        public void a(f view) {
            ((LoginView) view).showLoginError(error);
        }
    }

    public class ShowLoginSuccessCommand extends d.d.a.l.b {
        public ShowLoginSuccessCommand() {
            super("showLoginSuccess", d.d.a.l.d.a.class);
        }

        @Override
        public void a(f view) {
            ((LoginView) view).showLoginSuccess();
        }
    }

    public class ShowLoginProgressCommand extends d.d.a.l.b {
        public ShowLoginProgressCommand() {
            super("showLoginProgress", d.d.a.l.d.a.class);
        }

        @Override
        public void a(f view) {
            ((LoginView) view).showLoginProgress();
        }
    }

    public class ClearErrorsCommand extends d.d.a.l.b {
        public ClearErrorsCommand() {
            super("clearErrors", d.d.a.l.d.a.class);
        }

        @Override
        public void a(f view) {
            ((LoginView) view).clearErrors();
        }
    }

    /**
     * Stores the flag by value, so a repeated command delivers the value from the original call.
     */
    public class SetHasSavedAccountsCommand extends d.d.a.l.b {
        public final boolean hasSavedAccounts;

        public SetHasSavedAccountsCommand(boolean hasSavedAccounts) {
            super("setHasSavedAccounts", d.d.a.l.d.a.class);
            this.hasSavedAccounts = hasSavedAccounts;
        }

        @Override
        public void a(f view) {
            ((LoginView) view).setHasSavedAccounts(hasSavedAccounts);
        }
    }
}
