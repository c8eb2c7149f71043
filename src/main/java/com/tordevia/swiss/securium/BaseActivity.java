/*
 * Base for the app's screens that ties each activity to the XMPP connection service, the encrypted
 * database and the inactivity lock. onCreate waits for the database, or starts decrypting it,
 * before calling onXmppReady; onStart binds the service and subscribes to login status, and onStop
 * undoes both. A lock timer kept in static fields is shared by all activities: onResume starts it,
 * touches and preference changes restart it, onPause cancels it, and when it runs out the security
 * code is required. Each activity applies the configured language in attachBaseContext and
 * recreates itself in onStart if the default language has changed since then.
 */
package com.tordevia.swiss.securium;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.presence.CallManager;
import app.security.DatabaseSecurityManager;
import app.settings2.SettingsHolder;
import app.util.deferred.DeferredActionQueue;
import app.xmpp.service.ChatService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import m.a0.l_2;

import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;

public abstract class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so one flag and one timer are shared across all activities; each activity's
     * onResume, onPause and preference callback change the same countdown.
     */
    public static boolean lockTimerRunning;
    public static CountDownTimer lockTimer;

    public ChatService smackService;
    public boolean bound = false;
    public boolean isActive = false;
    public boolean isSecureMode = false;
    public Disposable statusSubscription;

    public boolean hasPendingDialog = false;

    public Locale currentLocale;

    public Disposable dbUnlockSubscription, dbRetrievalSubscription;
    public DeferredActionQueue lockStateTracker;
    public boolean databaseIsRetrieved = true;

    public boolean lockEnabled = true;

    /**
     * Set to the activity resumed most recently; showTokenExpired reads its strings through it.
     */
    public static BaseActivity currentActivity;

    @Override
    public void attachBaseContext(@Nullable Context base) {
        Intrinsics.checkParameterIsNotNull(base, "context");
        Context baseContext = base;
        Context context;
        // The language code from the settings becomes both the JVM default locale and the locale
        // of the new configuration context, so resources load in that language.
        String langCode = SettingsHolder.getInstance(baseContext).getDefaultLocaleName(baseContext);
        Locale locale;
        Locale.setDefault(locale = new Locale(langCode));
        Resources resources = baseContext.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
        Resources res = resources;
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        context = baseContext.createConfigurationContext(config);
        Intrinsics.checkExpressionValueIsNotNull(context, "context.createConfigurationContext(config)");
        super.attachBaseContext(context);
        // Recorded so that onStart can detect a later change of the default language.
        currentLocale = Locale.getDefault();
    }

    public abstract void onXmppReady();

    public void onServiceReady() {

    }

    /**
     * If a timer exists, it is cancelled and restarted when the setting is above 1; startLockTimer
     * still skips the start when the logout interval is -1.
     */
    public void restartLockTimer() {
        if (lockTimer != null) {
            lockTimer.cancel();
            if (SettingsHolder.getGlobalInstance().getIntSetting() > 1) {
                startLockTimer();
            }
        } else {
            if (SettingsHolder.getGlobalInstance().getIntSetting() > 1 && SecurityPrefs.getLogoutInterval(getBaseContext()) != -1L) {
                startLockTimer();
            }
        }
    }

    public void handleLoginEvent(ChatService.LoginResult event) {
        if (event == null) {
            return;
        }
        int statusOrdinal = event.status.ordinal();
        // only the states with ordinal 1 and 2 open a login screen
        if (statusOrdinal == 1 || statusOrdinal == 2) {
            int actionOrdinal = event.status.ordinal();
            l_2.a(this,
                    actionOrdinal != 1
                            ? actionOrdinal != 2 ? "com.tordevia.swiss.securium.ACTION_LOGIN_DEFAULT"
                            : "com.tordevia.swiss.securium.ACTION_UNAUTHORIZED"
                            : "com.tordevia.swiss.securium.ACTION_MAX_ATTEMPTS", false);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each finger-down restarts an existing countdown from the full interval, so the lock only
        // fires after that long without touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (SettingsHolder.getGlobalInstance().getIntSetting() > 1 && SecurityPrefs.getLogoutInterval(getBaseContext()) > -1) {
                if (lockTimer != null) {
                    lockTimer.cancel();
                    startLockTimer();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public ServiceConnection smackServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            XmppConnectionService.LocalBinder binder = (XmppConnectionService.LocalBinder) service;
            smackService = binder.getService();
            bound = true;
            // isFinishing_ is true while the activity is not finishing, so an activity that is
            // closing is not marked active.
            if (!isActive && isFinishing_()) {
                isActive = true;
            }
            String boundMessage = "xmppConnectionServiceBound " + bound;
            onServiceReady();
            // Marks the deferred action queue visible only once the service is actually bound.
            lockStateTracker.setVisible(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            smackService = null;
            bound = false;
            lockStateTracker.setVisible(false);
            String boundMessage = "xmppConnectionServiceBound " + bound;
        }
    };

    public void bindToService() {
        databaseIsRetrieved = SecuriumApplication.instance.appState.isDatabaseRetrieved();
        // Before the database is retrieved the service is not started; the next onStart tries
        // again, because bound stays false.
        if (!databaseIsRetrieved) {
            return;
        }
        Intent i = new Intent(this, XmppConnectionService.class);
        i.setAction("ui");
        // Starting the service as well as binding it to the same intent, with action "ui", keeps
        // it running after onStop unbinds.
        startService(i);
        bindService(i, smackServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (lockEnabled) {
            // Checks for a lock timeout before the deferred queue is marked resumed.
            SecurityManager.getInstance().lockIfTimedOut(this);
        }
        lockStateTracker.setResumed(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy; every change to "SettingsHolder" reaches
        // onSharedPreferenceChanged.
        getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);

        // turns off screenshots
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
        // Created here because the service callbacks, onResumeFragments, onPause and onStop all
        // call it.
        lockStateTracker = new DeferredActionQueue();

        // With the database already retrieved, onXmppReady runs at once. Otherwise, unless the
        // database is already unlocked, onXmppReady waits for unlockedState to emit true, and
        // decryption starts in parallel.
        if (SecuriumApplication.instance.appState.isDatabaseRetrieved()) {
            databaseIsRetrieved = true;
            onXmppReady();
        } else {
            databaseIsRetrieved = false;
            if (!DatabaseSecurityManager.getInstance().isUnlocked()) {
                dbUnlockSubscription = DatabaseSecurityManager.getInstance().unlockedState.filter(bool -> bool).observeOn(AndroidSchedulers.mainThread()).subscribe(b -> onXmppReady(), exception -> {
                    //we are never expecting to be here
                });
                // After decryption the lock is enabled, and if a master password exists and the
                // screen is not locked yet, the security code is required; a decryption error
                // shows a dialog that finishes the activity.
                dbRetrievalSubscription = DatabaseSecurityManager.getInstance().decryptDatabase(getApplicationContext()).observeOn(AndroidSchedulers.mainThread()).subscribe(b -> {
                    lockEnabled = true;
                    if (SecurityPrefs.hasMasterPassword(this)) {
                        if (!SecurityManager.getInstance().locked) {
                            SecurityManager.getInstance().requireSecurityCode(this);
                        }
                    }
                }, e -> showErrorDialog("Database could not be decrypted: " + e.getLocalizedMessage()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        // Disposing stops either callback from reaching this activity after it is destroyed;
        // nulling makes a second onDestroy pass harmless.
        if (dbUnlockSubscription != null) {
            dbUnlockSubscription.dispose();
            dbUnlockSubscription = null;
        }
        if (dbRetrievalSubscription != null) {
            dbRetrievalSubscription.dispose();
            dbRetrievalSubscription = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lockStateTracker.setResumed(false);
        // Cancelling and clearing the shared timer on every pause means the timer runs for the
        // resumed activity, whose onResume starts a new one.
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
            lockTimerRunning = false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        currentActivity = this;
        if (hasPendingDialog) {
            showPendingDialogs();
        }

        SharedPreferences globalSharedPreferences = getSharedPreferences("GLOBAL_PREFERENCES", Context.MODE_PRIVATE);
        // The "token.expired" flag in GLOBAL_PREFERENCES stays set, and the dialog appears on
        // every resume, until the dialog's button clears it.
        if (globalSharedPreferences.getBoolean("token.expired", false))
            showTokenExpired(this);

        // Starts only when a logout interval is set and no timer is already marked running.
        if (SecurityPrefs.getLogoutInterval(getBaseContext()) != -1L && !lockTimerRunning) {
            startLockTimer();
        }
    }

    public void showTokenExpired(BaseActivity activity) {
        l_2.b(activity, null, currentActivity.getString(R.string.session_expired), null, (dialogInterface, i) -> {
            l_2.b(activity);
            SharedPreferences sharedPreferences = activity.getSharedPreferences("GLOBAL_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("token.expired", false);
            // commit writes synchronously, so the flag is cleared before the next onResume can
            // read it.
            editor.commit();
        });

    }

    @Override
    public void onBackPressed() {
        // While the lock is active, Back is ignored, so the lock screen cannot be dismissed that
        // way.
        if (lockEnabled && SecurityManager.getInstance().locked) {
            return;
        }
        super.onBackPressed();
    }

    public boolean isFinishing_() {
        return !isFinishing();
    }

    @Override
    public void onStart() {

        super.onStart();
        // If the service is not bound yet, bindToService starts the binding; if it already is, the
        // activity is marked active and onServiceReady runs at once.
        if (!bound) {
            bindToService();
        } else {
            if (!isActive) {
                isActive = true;
            }
            onServiceReady();
        }

        if (isSecureMode) {
            SecuriumApplication.instance.appState.onActivityStarted();
        }

        // Login status events are handled on the main thread; errors are ignored, and onStop
        // disposes the subscription.
        statusSubscription = XmppConnectionService.getStatusSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(event -> handleLoginEvent(event), error -> {
        });

        String boundMessage = "xmppConnectionServiceBound " + bound;
        // handle the case where user has changed their language setting
        Locale locale = Locale.getDefault();
        // Another activity's attachBaseContext may have changed the default locale, for example
        // from "en" to "de"; recreating rebuilds this activity with the new language.
        if (!locale.getLanguage().equals(currentLocale.getLanguage())) {
            // locale changed, need to refresh the page
            currentLocale = locale;
            recreate();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each user interaction records a pause time while the lock is enabled.
        if (lockEnabled) {
            SecurityManager.getInstance().recordPauseTime(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds only when bound, then resets bound, so the next onStart binds again.
        if (bound) {
            if (isActive) {
                isActive = false;
            }
            this.unbindService(smackServiceConnection);
            bound = false;
            lockStateTracker.setVisible(false);
        }
        lockStateTracker.setVisible(false);
        String boundMessage = "xmppConnectionServiceBound " + bound;

        if (isSecureMode) {
            SecuriumApplication.instance.appState.onActivityStopped();
        }

        // statusSubscription is always assigned in onStart, which runs before every onStop.
        statusSubscription.dispose();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference change cancels the countdown and marks it stopped, so the checks below
        // can start it again.
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimerRunning = false;
        }

        if (SecurityPrefs.hasMasterPassword(getBaseContext())) {
            // A master password with a setting below 2 forces the setting to 2, turns on
            // fingerprint use and sets a logout interval of 10 * 60 * 1000 = 600000 ms, which is
            // 10 minutes.
            if (SettingsHolder.getGlobalInstance().getIntSetting() < 2) {
                //user has a master password but is not using the lock feature
                SettingsHolder.getGlobalInstance().setIntSetting(2);
                SecurityPrefs.setUseFingerprint(getBaseContext(), true);
                SecurityPrefs.setLogoutInterval(getBaseContext(), 10 * 60 * 1000L);
            }
        }

        if (SettingsHolder.getGlobalInstance().getIntSetting() > 1 && !lockTimerRunning) {
            startLockTimer();
        }
    }


    /**
     * Counts down the stored logout interval, with ticks every 1000 ms that do nothing; with an
     * interval of 600000 ms, onFinish fires after 10 minutes unless a touch or a preference change
     * restarts the timer first.
     */
    public final void startLockTimer() {
        if (SecurityPrefs.getLogoutInterval(getBaseContext()) != -1L) {
            lockTimerRunning = true;
            BaseActivity activity = this;
            lockTimer = new CountDownTimer((SecurityPrefs.getLogoutInterval(getBaseContext())), 1000) {
                public void onTick(long millisUntilFinished) {
                    //do nothing
                }

                public void onFinish() {
                    // When the task is over this will be called.
                    try {
                        // The interval is read again here because it may have been set to -1 while
                        // the timer was running.
                        if (SecurityPrefs.getLogoutInterval(getBaseContext()) != -1L) {
                            SecurityManager.getInstance().requireSecurityCode(activity);
                        }
                    } catch (IllegalStateException ise) {
                        // If requiring the code throws IllegalStateException, the call is retried
                        // once, 1000 ms later, through a Handler on the current thread's looper;
                        // any error in the retry is swallowed.
                        new Handler().postDelayed(() -> {
                            try {
                                if (SecurityPrefs.getLogoutInterval(getBaseContext()) != -1L) {
                                    SecurityManager.getInstance().requireSecurityCode(activity);
                                }
                            } catch (Throwable t) {
                                String errorMessage = "LockHelper.getInstance().onLock(activity) exception->" + t.getLocalizedMessage();
                            }
                        }, 1000L);
                    }

                    // Cleared whether or not the lock call succeeded, so the next onResume or
                    // preference change can start a new timer.
                    lockTimerRunning = false;
                }
            }.start();
        }
    }


    public void showPendingDialogs() {

        // Shows one dialog for each stored display name, then clears the shared map so the same
        // dialogs are not shown again.
        for (Map.Entry<String, CallManager.DisplayName> stringDisplayNameEntry : CallManager.instance.displayNames.entrySet()) {
            l_2.b(this, null, stringDisplayNameEntry.getValue().getDisplayName(this), null, null);
        }
        CallManager.instance.displayNames.clear();
    }

    public void showErrorDialog(String message) {
        try {
            // The dialog's button finishes the activity; if the dialog cannot be shown, the
            // activity finishes at once.
            l_2.b(this, null, message, null, (dialogInterface, i) -> this.finish());
        } catch (Exception e) {
            this.finish();
        }
    }
}
