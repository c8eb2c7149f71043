package app.base;

import com.tordevia.swiss.securium.application.SecuriumApplication;

import app.presence.AccountManager2;
import app.security.DatabaseSecurityManager;
import d.d.a.f;

import com.tordevia.swiss.securium.model.room.Account;

import java.util.HashMap;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BasePresenter<T extends f> extends d.d.a.d_2<T> {

    public HashMap<String, Disposable> subscriptions = new HashMap<>();
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    /** The subclasses' name for compositeDisposable: cleared with it in a(). */
    public CompositeDisposable disposables = compositeDisposable;
    /** The view state (what getViewState() returns): commands sent to it reach the attached views. */
    public T view = getViewState();

    /**
     * onDecrypted runs on every true value of unlockedState, so it may run more than once. Errors
     * go to ErrorConsumer.
     */
    @Override
    public void b() {
        SecuriumApplication app = SecuriumApplication.instance;
        addSubscription("decrypted", DatabaseSecurityManager.getInstance().unlockedState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unlocked -> {
                    if (unlocked) {
                        onDecrypted();
                    }
                }, ErrorConsumer.instance));
    }

    /**
     * Disposes every named subscription and empties the map.
     */
    @Override
    public void a() {
        for (Disposable disposable : subscriptions.values()) {
            disposable.dispose();
        }
        subscriptions.clear();
        compositeDisposable.clear();
    }

    /**
     * A subscription already stored under this name is disposed before being replaced, so each
     * name holds at most one live subscription.
     */
    public void addSubscription(String name, Disposable disposable) {
        Disposable old = subscriptions.get(name);
        if (old != null) {
            old.dispose();
        }

        subscriptions.put(name, disposable);
    }

    /** Same as addSubscription: the subclasses' name for it. */
    public void addDisposable(String name, Disposable disposable) {
        addSubscription(name, disposable);
    }

    /** Same as addSubscription: the subclasses' name for it. */
    public void track(String name, Disposable disposable) {
        addSubscription(name, disposable);
    }

    /**
     * Once the database is readable, follows the current account: each new account (or the error
     * of the stream) reaches onAccountLoaded on the main thread.
     */
    public void onDecrypted() {
        addSubscription("current_account", AccountManager2.getInstance().accountSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(account -> onAccountLoaded(account, null), throwable -> onAccountLoaded(null, throwable)));
    }

    /** Called with the current account, or with the error that ended the account stream. */
    public void onAccountLoaded(Account account, Throwable error) {
    }

}
