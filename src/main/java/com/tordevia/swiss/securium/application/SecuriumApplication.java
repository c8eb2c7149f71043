/*
 * Sets up process-wide singletons and keeps the application reachable through the static instance.
 * attachBaseContext applies the saved locale before anything else runs. onCreate then loads
 * SQLCipher, builds the call, certificate and lock-screen helpers, seeds preference defaults,
 * registers ConnectionChangeReceiver and calls decryptDatabaseBlocking on the main thread. Its
 * SessionTracker appState is shared with ConnectionChangeReceiver, and Play Services availability
 * picks the final startup path.
 */
package com.tordevia.swiss.securium.application;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.tordevia.swiss.securium.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;

import app.alerts.OtpQrRequestHandler;
import app.broadcast.BroadcastHelper;
import app.security.CertificateHolder;
import d.a.a.a.s0.LocaleHelper;
import app.presence.AccountManager2;
import app.presence.CallManager;
import app.security.DatabaseSecurityManager;
import app.session.DatabaseUnlockPresenter;
import app.session.SessionMode;
import app.session.SessionStatus;
import app.session.SessionTracker;
import app.settings2.SettingsHolder;
import app.webrtc.WebRtcClient;
import app.jingle.session.Jid;
import app.client.shared.core.xmpp.net.StartupHelper;
import io.fabric.sdk.android.Fabric;
import app.security.lock.SecurityManager;
import app.security.lock.config.SecurityConfig;
import app.securitycode.SecurityPrefs;

import java.util.Locale;

import m.a0.l_2;

import net.sqlcipher.database.SQLiteDatabase;

import io.reactivex.Observable;

/**
 * Main application entry point.
 */
public class SecuriumApplication extends MultiDexApplication {
    /**
     * Assigned at the start of onCreate and null before that, so static callers must not run
     * earlier.
     */
    public static SecuriumApplication instance;

    /**
     * Built in a field initializer, so it exists before attachBaseContext or onCreate run.
     */
    public final SessionTracker appState = new SessionTracker(this);

    public DatabaseUnlockPresenter statusManager;
    public StartupHelper startupHelper;
    public ConnectionChangeReceiver connectionChangeReceiver;

    /** The running application (set first thing in onCreate). */
    public static SecuriumApplication sharedInstance() {
        return instance;
    }

    /**
     * Valid only after onCreate; statusManager is null until then, and setMode has the same
     * requirement.
     */
    public @NonNull Observable<String> getStatusStream() {
        return statusManager.getPasswordStream();
    }

    @Override
    public void attachBaseContext(Context base) {
        // The saved locale becomes both the JVM default and the context's configured locale, so
        // the first resource lookup already uses it.
        String defaultLocalName = SettingsHolder.getInstance(base).getDefaultLocaleName(base);
        Locale locale = new Locale(defaultLocalName);
        Locale.setDefault(locale);

        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        base = base.createConfigurationContext(config);

        // LocaleHelper runs only after super.attachBaseContext, because the application has no
        // base context to update before that call.
        super.attachBaseContext(base);
        LocaleHelper.INSTANCE.updateResources(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Only on the first launch, the logout interval is set to -1 and the flag is cleared, so
        // later launches keep the user's interval.
        if (SecurityPrefs.getFirstStart(getBaseContext())) {
            SecurityPrefs.setLogoutInterval(getBaseContext(), -1);
            SecurityPrefs.setFirstStart(getBaseContext(), false);
        }

        // The native libraries must be loaded before any encrypted database is opened, including
        // by decryptDatabaseBlocking below.
        SQLiteDatabase.loadLibs(this);

        BroadcastHelper.instance = new BroadcastHelper(this);

        // Webrtc lib
        CallManager.instance = new CallManager(this);
        WebRtcClient.instance = new WebRtcClient(this);
        WebRtcClient.getInstance().setEnabledReporting(SettingsHolder.getInstance(this).isCallStatsEnabled());
        CallManager.instance.observeCallEvents();

        getApplicationContext();
        DatabaseSecurityManager.getInstance();

        CertificateHolder.instance = new CertificateHolder(this);

        // A rejected token refresh raises BaseActivity's session-expired notice on the next resume.
        AccountManager2.getInstance().systemAccounts.errorListener = () -> getSharedPreferences("GLOBAL_PREFERENCES", MODE_PRIVATE)
                .edit().putBoolean("token.expired", true).apply();

        // Truefingerprint
        final SettingsHolder settingsHolder = SettingsHolder.getInstance(this);
        // A missing key gets the string "0" and an existing value is left alone; both writes share
        // one editor and one apply.
        final boolean hasTrueFingerprintCount = settingsHolder.prefs.getString(getString(R.string.TRUE_FINGERPRINT_COUNT_KEY), null) != null;
        final boolean hasTrueFingerprintTTL = settingsHolder.prefs.getString(getString(R.string.TRUE_FINGERPRINT_TTL_KEY), null) != null;
        if (!hasTrueFingerprintCount || !hasTrueFingerprintTTL) {
            final SharedPreferences.Editor editor = settingsHolder.prefs.edit();
            if (!hasTrueFingerprintCount) {
                editor.putString(getString(R.string.TRUE_FINGERPRINT_COUNT_KEY), "0");
            }
            if (!hasTrueFingerprintTTL) {
                editor.putString(getString(R.string.TRUE_FINGERPRINT_TTL_KEY), "0");
            }
            editor.apply();
        }

        // Crash reports
        Fabric.with(this, new Crashlytics());

        SecurityManager.getInstance().initialize(this);

        final SecurityConfig config = new SecurityConfig();
        config.colorResId = R.color.primary_red;
        config.titleResId = R.string.twitter_login_cta;
        config.iconResId = R.drawable.ic_auth_key;
        config.logoResId = R.drawable.logo;
        SecurityManager.getInstance().config = config;

        Jid.prepEnabled = SettingsHolder.getInstance(this).prefs.getBoolean("USE_STRING_PREP", false);

        // The null check prevents a second registration; onTerminate unregisters the receiver and
        // clears the field.
        if (connectionChangeReceiver == null) {
            connectionChangeReceiver = new ConnectionChangeReceiver();
            registerReceiver(connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        l_2.e_3 = new Picasso.Builder(getApplicationContext())
                .addRequestHandler(new OtpQrRequestHandler(250))
                .build();

        // statusManager must exist before decryption, and NORMAL mode is set only if the database
        // ends up unlocked.
        statusManager = new DatabaseUnlockPresenter(this);
        SecurityManager.getInstance().setLockScreen(statusManager);
        DatabaseSecurityManager.getInstance().decryptDatabaseBlocking(this);

        if (DatabaseSecurityManager.getInstance().isUnlocked()) {
            statusManager.setMode(SessionMode.NORMAL);
        }

        // Enable vector drawables from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Load frequently used view classes.
        try {
            // Class.forName runs each class's static setup now; a missing class is ignored and
            // startup continues.
            Class.forName("com.tordevia.swiss.securium.view.OverlapLinearLayout");
            Class.forName("com.tordevia.swiss.securium.view.chat.BaselineFlexboxLayout");
            Class.forName("com.tordevia.swiss.securium.view.BaselineImageView");
            Class.forName("com.tordevia.swiss.securium.view.LinkPreviewView");
            Class.forName("com.tordevia.swiss.securium.view.QuoteView");
        } catch (ClassNotFoundException e) {
        }

        /* google play services */
        boolean isPlayServiceAvailable  = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
        // With Play Services available, exiting is true, the state is unchanged, hasLaunched is
        // false and StartupHelper is not started. Without them, exiting is false, an INACTIVE
        // state moves to BACKGROUND, hasLaunched is true and StartupHelper.start runs.
        this.appState.setExiting(isPlayServiceAvailable);
        if (!this.appState.isExiting() && this.appState.getState() == SessionStatus.INACTIVE) {
            this.appState.changeState(SessionStatus.BACKGROUND);
        }
        this.appState.setHasLaunched(!isPlayServiceAvailable);
        // The helper is created on both paths, so the field is not null after onCreate.
        this.startupHelper = new StartupHelper();
        if (!isPlayServiceAvailable) {
            this.startupHelper.start(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on real devices this cleanup
        // does not run.
        if (connectionChangeReceiver != null) {
            unregisterReceiver(connectionChangeReceiver);
            connectionChangeReceiver = null;
        }
    }

    public void setMode(@NonNull SessionMode mode) {
        statusManager.setMode(mode);
    }

    /** Where the running XmppConnectionService registers itself (attachToApplication). */
    public final app.xmpp.service.ChatServiceRegistry serviceConnector = app.xmpp.service.ChatServiceRegistry.instance;
}
