package d.n.a.q;

/**
 * Stand-in for RxFingerprint's FingerprintDecryptionResult (not served): the scan's outcome, its help
 * text, and the decrypted text once authenticated.
 */
public class b {
    private final d_2 result;
    private final String message;
    public final String c;

    public b(d_2 result, String message, String decrypted) {
        this.result = result;
        this.message = message;
        this.c = decrypted;
    }

    public d_2 b() {
        return result;
    }

    public String a() {
        return message;
    }

    /** Whether the scan authenticated. */
    public boolean c() {
        return result == d_2.AUTHENTICATED;
    }
}
