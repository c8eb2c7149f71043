package app.security.lock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ch.tordevia.securium.sdk.activity.ChangeSecurityCodeActivity;
import ch.tordevia.securium.sdk.activity.TurnOnSecurityCodeActivity;

import d.h.a.a.a.e;

import java.lang.ref.WeakReference;

import app.security.dialog.TurnOnSecurityCodeDialog;
import app.security.lock.config.SecurityConfig;
import app.securitycode.SecurityPrefs;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Module to manage the security features of the app
 */
public class SecurityManager {

    /**
     * Hooks the host app supplies to the lock screen; when none is set a no-op default is used.
     */
    public interface LockScreen {

        void logPassword(String password);

        /**
         * Returns the hint to be shown on the screen.
         */
        String getHint();

        /**
         * Informs the listener that the lock screen was unlocked with the given password.
         */
        void submitPassword(String password);

        /**
         * Register the locked screen fragment.
         *
         * @param fragment the locked screen fragment
         */
        void registerFragment(Fragment fragment);

        /**
         * Unregister the locked screen fragment.
         *
         * @param fragment the locked screen fragment
         */
        void unregisterFragment(Fragment fragment);

        /**
         * Checks whether the fingerprint is being processed by the lock screen.
         *
         * @return true when the fingerprint is being processed
         */
        boolean isFingerprintActive();

        /**
         * Returns true when the app must not be locked.
         */
        boolean isLockSuppressed();
    }

    /**
     * Fallback implementation: no hint, no fingerprint in progress, locking never suppressed.
     */
    public class NoOpLockScreen implements LockScreen {

        @Override
        public void logPassword(String password) {
        }

        @Override
        public String getHint() {
            return null;
        }

        @Override
        public void submitPassword(String password) {
        }

        @Override
        public boolean isFingerprintActive() {
            return false;
        }

        @Override
        public void registerFragment(Fragment fragment) {
        }

        @Override
        public void unregisterFragment(Fragment fragment) {
        }

        @Override
        public boolean isLockSuppressed() {
            return false;
        }
    }

    /**
     * Volatile is needed for the double-checked locking in getInstance.
     */
    public static volatile SecurityManager instance;
    public WeakReference<LockScreen> lockScreenRef;
    public LockScreen defaultLockScreen = new NoOpLockScreen();
    public SecurityConfig config;
    public boolean locked = false;

    public io.reactivex.subjects.PublishSubject<String> timeoutSubject = io.reactivex.subjects.PublishSubject.create();
    public io.reactivex.subjects.PublishSubject<Boolean> lockStateSubject = io.reactivex.subjects.PublishSubject.create();
    public BehaviorSubject<String> eventSubject = BehaviorSubject.create();

    /**
     * Singleton factory method.
     * Returns the instance of the class (created if necessary).
     */
    public static SecurityManager getInstance() {
        if (instance == null) {
            synchronized (SecurityManager.class) {
                if (instance == null) {
                    instance = new SecurityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decides the starting lock state; the first run never locks and clears the first-start flag.
     */
    public void initialize(Application application) {
        e.INSTANCE.a(application, null);

        if (!SecurityPrefs.getFirstStart(application)) {
            if (SecurityPrefs.hasMasterPassword(application)) {
                // A negative logout interval means auto-lock is off.
                if (SecurityPrefs.getLogoutInterval(application) >= 0) {
                    // lock if security is enabled
                    locked = true;
                } else {
                    // prevent lock if disabled
                    locked = false;
                }

                // Reset the last pause timestamp
                SecurityPrefs.setLastPauseTimestamp(application, 0L);
            } else {
                // no master password is set -> remove all locks to avoid locking the app
                locked = false;
            }
            SecurityPrefs.setFirstStart(application, false);
        } else {
            // set the flag, prevent app state lock
            locked = false;
            SecurityPrefs.setFirstStart(application, false);
        }
    }

    public void requireSecurityCode(AppCompatActivity context) {
        if (!SecurityPrefs.hasMasterPassword(context)) {
            // no security code yet, ask to turn it on
            Intent intent = new Intent(context, TurnOnSecurityCodeActivity.class);
            context.startActivity(intent);
        } else {
            // lock app state
            locked = true;
            showLockScreen(context);
        }
    }

    /**
     * Shows the dialog suggesting to turn on the security code.
     */
    public void promptTurnOnSecurityCode(AppCompatActivity context) {
        TurnOnSecurityCodeDialog.show(context);
    }

    /**
     * Records the pause time.
     */
    public void recordPauseTime(AppCompatActivity context) {
        long now = SystemClock.elapsedRealtime();
        SecurityPrefs.setLastPauseTimestamp(context.getApplicationContext(), now);
    }

    public final void dismissLockScreen(AppCompatActivity context) {
        // The lock pane is found by its fragment tag, so this and showLockScreen must use the same
        // tag.
        androidx.fragment.app.DialogFragment fragment = (androidx.fragment.app.DialogFragment) context.getSupportFragmentManager().findFragmentByTag("ch.tordevia.securium.sdk.LOCK_FRAGMENT_TAG");
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Locks if the pause timeout has elapsed, otherwise dismisses the lock screen.
     */
    public void lockIfTimedOut(AppCompatActivity activity) {
        // Order of checks: first run, suppression by the host, then a set password; any of them
        // skips locking.
        if (SecurityPrefs.getFirstStart(activity.getApplicationContext())) {
            // first start, do not lock
            return;
        }
        if (getLockScreen().isLockSuppressed()) {
            // lock suppressed by the current lock screen
            return;
        }
        if (!SecurityPrefs.hasMasterPassword(activity)) {
            // not locked
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // Pause time is elapsedRealtime, which resets on reboot; a stored value from before a
        // reboot may be larger than now.
        long paused = activity.getApplicationContext().getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE)
                .getLong("last_pause_timestamp", 0L);
        long interval = SecurityPrefs.getLogoutInterval(activity.getApplicationContext());
        if (interval >= 0) {
            // 2 seconds of grace time on top of the interval
            if (now >= paused + interval + 2000L) {
                locked = true;
            }
        }
        // Once locked, the flag stays set until unlock, even if the timeout check would pass.
        if (locked) {
            showLockScreen(activity);
        } else {
            // if an app resume event occurred within the already unlocked
            // timeframe we need to remove the prior lock pane manually
            dismissLockScreen(activity);
        }
    }

    /**
     * Set the current cloud security implementation.
     * Reference is held as a weak reference.
     *
     * @param lockScreen the cloud security implementation
     */
    public void setLockScreen(LockScreen lockScreen) {
        // Held weakly, so the caller must keep its own strong reference or getLockScreen falls
        // back to the no-op.
        this.lockScreenRef = new WeakReference<>(lockScreen);
    }

    public LockScreen getLockScreen() {
        if (lockScreenRef != null) {
            LockScreen ref = lockScreenRef.get();
            if (ref != null) {
                return ref;
            }
        }
        return defaultLockScreen;
    }

    public void unlock(AppCompatActivity context, String pass) {
        // The password goes to the host before the pane is dismissed and the flag is cleared.
        getLockScreen().submitPassword(pass);
        dismissLockScreen(context);
        locked = false;
    }

    public final void showLockScreen(AppCompatActivity context) {
        // Showing only when no pane with the tag exists prevents stacked lock screens.
        if (context.getSupportFragmentManager().findFragmentByTag("ch.tordevia.securium.sdk.LOCK_FRAGMENT_TAG") != null) {
            // a lock pane is already present, do not attempt to show
            // another one
            return;
        }
        androidx.fragment.app.DialogFragment fragment = new LockScreenFragment();
        // Not cancelable, so Back cannot dismiss the lock pane.
        fragment.setCancelable(false);
        fragment.show(context.getSupportFragmentManager(), "ch.tordevia.securium.sdk.LOCK_FRAGMENT_TAG");
    }

    /**
     * Opens the change security code screen, or the turn on screen when no code is set.
     */
    public void openChangeSecurityCode(AppCompatActivity context) {
        if (SecurityPrefs.hasMasterPassword(context)) {
            Intent intent = new Intent(context, ChangeSecurityCodeActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, TurnOnSecurityCodeActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * The screen registered here shows the security events (code turned on, changed or off) as a
     * toast while it exists; an event sent before it registered is not shown again.
     */
    public void register(AppCompatActivity activity) {
        io.reactivex.disposables.Disposable events = eventSubject
                .skip(eventSubject.hasValue() ? 1 : 0)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(message -> android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show(),
                        error -> { });
        activity.getLifecycle().addObserver(new androidx.lifecycle.LifecycleEventObserver() {
            @Override
            public void onStateChanged(androidx.lifecycle.LifecycleOwner source, androidx.lifecycle.Lifecycle.Event event) {
                if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) {
                    events.dispose();
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }
}
