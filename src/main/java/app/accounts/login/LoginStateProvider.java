/*
 * Supplies a new LoginViewState on each request, so the MVP library can record and replay
 * LoginView commands.
 */
package app.accounts.login;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class LoginStateProvider extends ViewStateProvider {

    public LoginStateProvider() {
    }

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new LoginViewState();
    }
}
