/*
 * Follows the current account after unlock, as BasePresenter does, but routes each account or
 * stream error through handleAccount, which subclasses can override and which by default calls
 * onAccountLoaded. It uses the same "current_account" key, so it takes the base subscription's
 * place.
 */
package app.base;

import com.tordevia.swiss.securium.model.room.Account;

import app.presence.AccountManager2;
import d.d.a.f;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CurrentAccountPresenter<T extends f> extends BasePresenter<T> {

    @Override
    public void onDecrypted() {
        addSubscription("current_account", AccountManager2.getInstance().accountSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(account -> handleAccount(account, null), throwable -> handleAccount(null, throwable)));
    }

    public void handleAccount(Account account, Throwable throwable) {
        onAccountLoaded(account, throwable);
    }

}
