/*
 * Creates a new LoginViewState each time the MVP library asks for LoginView's view state.
 */
package app.accounts.login;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

/**
 * Supplies the {@link LoginViewState} for {@link LoginView}.
 */
public class LoginViewStateProvider extends ViewStateProvider {

  @Override public MvpViewState<? extends MvpView> getViewState() {
    return new LoginViewState();
  }
}
