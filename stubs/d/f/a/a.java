package d.f.a;

/**
 * Crashlytics under the obfuscated name its callers use (d.f.a.a = com.crashlytics.android.Crashlytics):
 * a(Throwable) is logException, handed on to the Crashlytics stand-in.
 */
public final class a {
    private a() {
    }

    public static void a(Throwable throwable) {
        com.crashlytics.android.Crashlytics.logException(throwable);
    }
}
