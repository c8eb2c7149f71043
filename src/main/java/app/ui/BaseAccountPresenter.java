package app.ui;

import com.tordevia.swiss.securium.model.room.Account;

import app.base.BasePresenter;
import d.d.a.f;

/**
 * A presenter that follows the current account: each account that becomes current (or the error
 * that ended the account stream) reaches observeUnreadCount, where the subclass starts watching
 * that account.
 */
public class BaseAccountPresenter<T extends f> extends BasePresenter<T> {

    @Override
    public void onAccountLoaded(Account account, Throwable error) {
        // Every account callback ends here, the error case included, so a subclass overrides only
        // observeUnreadCount.
        observeUnreadCount(account, error);
    }

    /** Called with the current account, or with null and the error of the account stream. */
    public void observeUnreadCount(Account account, Throwable error) {
    }
}
