package d.n.a.q;

/**
 * Stand-in for RxFingerprint's FingerprintResult (not served).
 */
public enum d_2 {
    FAILED,
    HELP,
    AUTHENTICATED
}
