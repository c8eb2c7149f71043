package app.base;

import com.tordevia.swiss.securium.application.SecuriumApplication;

import app.security.DatabaseSecurityManager;
import d.d.a.f;

import java.util.HashMap;

import q.c.a0.b;
import q.c.a0.c;
import q.c.z.a.a;

public class BasePresenter<T extends f> extends d.d.a.d_2<T> {

    public HashMap<String, c> subscriptions = new HashMap<>();
    public b compositeDisposable = new b();

    /**
     * onDecrypted runs on every true value of unlockedState, so it may run more than once. Errors
     * go to ErrorConsumer.
     */
    @Override
    public void b() {
        SecuriumApplication app = SecuriumApplication.instance;
        addSubscription("decrypted", DatabaseSecurityManager.getInstance().unlockedState
                .a(a.a())
                .a(unlocked -> {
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
        for (c disposable : subscriptions.values()) {
            disposable.dispose();
        }
        subscriptions.clear();
        compositeDisposable.b();
    }

    /**
     * A subscription already stored under this name is disposed before being replaced, so each
     * name holds at most one live subscription.
     */
    public void addSubscription(String name, c disposable) {
        c old = subscriptions.get(name);
        if (old != null) {
            old.dispose();
        }

        subscriptions.put(name, disposable);
    }

    public void onDecrypted() {

    }

}
