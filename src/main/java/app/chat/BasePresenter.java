package app.chat;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Plain presenter of the chat screen: it holds the attached view, the subscriptions made while
 * the screen is started, and named subscriptions that replace each other.
 */
public class BasePresenter<V> {

    public V view;

    public CompositeDisposable disposables = new CompositeDisposable();

    public final Map<String, Disposable> named = new HashMap<>();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        // onStop runs first, so subscriptions end before the view is cleared.
        onStop();
        this.view = null;
    }

    /** A subscription already stored under this key is disposed before it is replaced. */
    public void addDisposable(String key, Disposable disposable) {
        Disposable old = named.put(key, disposable);
        // Storing the same disposable again must not dispose it.
        if (old != null && old != disposable) {
            old.dispose();
        }
    }

    public void onStart() {
    }

    /** Disposes everything subscribed while the screen was started. */
    public void onStop() {
        for (Disposable disposable : named.values()) {
            disposable.dispose();
        }
        named.clear();
        // clear() disposes but keeps the container usable; dispose() would make every later
        // addition be disposed at once.
        disposables.clear();
    }
}
