/*
 * Reports fingerprint hardware and enrolment through the platform's FingerprintManager, where a
 * missing service counts as no hardware. Authentication passes each success or failure to the
 * listener and ignores cancellation. While the restart predicate allows, it restarts with the
 * restart count raised by one.
 */
package d.h.a.a.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidx.core.os.CancellationSignal;

/**
 * Stand-in for Reprint's Marshmallow module (not served): asks the platform's FingerprintManager; where
 * there is none (the JVM), it reports no hardware.
 */
class FingerprintManagerModule implements f {
    private final Context context;

    FingerprintManagerModule(Context context) {
        this.context = context;
    }

    private FingerprintManager manager() {
        return context.getSystemService(FingerprintManager.class);
    }

    @Override
    public boolean isHardwarePresent() {
        FingerprintManager m = manager();
        return m != null && m.isHardwareDetected();
    }

    @Override
    public boolean hasFingerprintRegistered() {
        FingerprintManager m = manager();
        return m != null && m.hasEnrolledFingerprints();
    }

    @Override
    public void authenticate(CancellationSignal cancellationSignal, b listener, g restartPredicate) {
        FingerprintManager m = manager();
        if (m == null || !m.isHardwareDetected()) {
            listener.a(a.NO_HARDWARE, true, null, 1, 0);
            return;
        }
        authenticate(m, cancellationSignal, listener, restartPredicate, 0);
    }

    private void authenticate(FingerprintManager m, CancellationSignal signal, b listener, g restart, int restarts) {
        m.authenticate(null, (android.os.CancellationSignal) signal.getCancellationSignalObject(), 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        listener.a(1);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        listener.a(a.AUTHENTICATION_FAILED, false, null, 1, 0);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        a reason = errorCode == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT ? a.TIMEOUT
                                : errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT ? a.LOCKED_OUT : a.UNKNOWN;
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                            return;
                        }
                        if (restart != null && restart.a(reason, restarts)) {
                            authenticate(m, signal, listener, restart, restarts + 1);
                        } else {
                            listener.a(reason, true, errString, 1, errorCode);
                        }
                    }
                }, null);
    }
}
