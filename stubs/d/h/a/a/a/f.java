package d.h.a.a.a;

import androidx.core.os.CancellationSignal;

/**
 * Stand-in for Reprint's ReprintModule (not served): one way to scan a fingerprint.
 */
public interface f {
    boolean isHardwarePresent();

    boolean hasFingerprintRegistered();

    void authenticate(CancellationSignal cancellationSignal, b listener, g restartPredicate);
}
