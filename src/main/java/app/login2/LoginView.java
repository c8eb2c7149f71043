/*
 * Screen callbacks a login presenter drives: errors, success, progress, the saved-account flag and
 * clearing errors.
 */
package app.login2;

import d.d.a.f;

public interface LoginView extends f {
    void showLoginError(LoginError error);
    void showLoginSuccess();
    void showLoginProgress();
    void setHasSavedAccounts(boolean hasSavedAccounts);

    void clearErrors();
}
