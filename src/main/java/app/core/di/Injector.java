/*
 * Lazily builds one app-wide Injector, whose Component holds a Connectivity wrapper around a
 * Monitor. The Monitor reads whether a network is connected at construction and seeds a
 * BehaviorSubject with that value. It then registers for default-network callbacks, which push
 * true on onAvailable and false on onLost.
 */
package app.core.di;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.tordevia.swiss.securium.application.SecuriumApplication;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Entry point to the app-wide components: get().component.connectivity.monitor.availability
 * emits whether a network is available, starting with the current state.
 */
public final class Injector {

    private static volatile Injector instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the second check inside the lock stops two threads that both saw null
     * from building two.
     */
    public static Injector get() {
        if (instance == null) {
            synchronized (Injector.class) {
                if (instance == null) {
                    instance = new Injector(SecuriumApplication.instance);
                }
            }
        }
        return instance;
    }

    public final Component component;

    public Injector(Context context) {
        component = new Component(context);
    }

    public static class Component {
        public final Connectivity connectivity;

        public Component(Context context) {
            connectivity = new Connectivity(new Monitor(context));
        }
    }

    public static class Connectivity {
        public final Monitor monitor;

        public Connectivity(Monitor monitor) {
            this.monitor = monitor;
        }
    }

    /** Follows the default network through ConnectivityManager's callback. */
    public static class Monitor extends ConnectivityManager.NetworkCallback {
        public final BehaviorSubject<Boolean> availability;

        public Monitor(Context context) {
            // A null context or a missing service leaves availability at false with no callback
            // registered, so it then never changes.
            ConnectivityManager manager = context != null
                    ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
            boolean connected = false;
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                connected = info != null && info.isConnected();
            }
            // A BehaviorSubject replays the latest value, so a late subscriber gets the current
            // state at once.
            availability = BehaviorSubject.createDefault(connected);
            if (manager != null) {
                manager.registerDefaultNetworkCallback(this);
            }
        }

        @Override
        public void onAvailable(Network network) {
            availability.onNext(true);
        }

        @Override
        public void onLost(Network network) {
            availability.onNext(false);
        }
    }
}
