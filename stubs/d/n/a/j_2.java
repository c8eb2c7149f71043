package d.n.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Stand-in for RxFingerprint's FingerprintApiWrapper (not served): asks the platform's
 * FingerprintManager; where there is none (the JVM) it reports no hardware.
 */
public class j_2 {
    final Context context;

    public j_2(Context context) {
        this.context = context;
    }

    FingerprintManager manager() {
        return context.getSystemService(FingerprintManager.class);
    }

    /** Whether fingerprint hardware is present. */
    public boolean d() {
        FingerprintManager m = manager();
        return m != null && m.isHardwareDetected();
    }

    /** Whether a fingerprint is enrolled. */
    public boolean c() {
        FingerprintManager m = manager();
        return m != null && m.hasEnrolledFingerprints();
    }
}
