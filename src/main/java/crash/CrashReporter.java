package crash;

import com.crashlytics.android.Crashlytics;

/**
 * Reports non-fatal exceptions to the crash-report kit (Crashlytics) that SecuriumApplication
 * starts.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void report(Throwable throwable) {
        // Logged as non-fatal: the app keeps running after the report.
        Crashlytics.logException(throwable);
    }

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
