package d.h.a.a.a;

import android.app.Application;
import android.content.Context;

import androidx.core.os.CancellationSignal;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for Reprint's ReprintInternal (com.github.ajalt.reprint, not served), under the name the app
 * calls: the singleton that holds the fingerprint module and the running scan's cancellation signal.
 */
public enum e {
    INSTANCE;

    /** The cancellation signal of the running authentication, or null. */
    public final AtomicReference<CancellationSignal> a = new AtomicReference<>();
    /** The registered fingerprint module, or null before initialisation. */
    public f b;
    private Context context;

    /** Initialises with the platform's fingerprint module; the logger may be null. */
    public e a(Application application, Object logger) {
        context = application;
        // This module is registered at any API level; Reprint adds it only from API 23.
        b = new FingerprintManagerModule(application);
        return this;
    }

    /** The text of a Reprint message, or null before initialisation. */
    public String a(int resId) {
        return context == null ? null : context.getString(resId);
    }
}
