package app.ui.main;

import com.tordevia.swiss.securium.model.room.Account;

import app.login2.LoginError;

import d.d.a.f;

import java.util.List;

/**
 * Each method needs a matching override and command in LoginViewDispatcher.
 */
public interface LoginView extends f {
    void showError(Throwable error);

    void updateAccountDrawer(List<Account> accounts);

    void showLoginProgress();

    void updateUnreadCount(int count);

    void showLoginSuccess(Account account);

    void showLoginError(Account account, LoginError error);

    /** The current account changed: the main screen's drawer header follows it (MainFragment). */
    default void onAccountSelected(Account account) {
    }
}
