package d.n.a.q;

/**
 * Stand-in for RxFingerprint's FingerprintEncryptionResult (not served): the scan's outcome, its help
 * text, and the encrypted text once authenticated.
 */
public class c {
    public final d_2 a_4;
    public final String b;
    public final String c;

    public c(d_2 result, String message, String encrypted) {
        this.a_4 = result;
        this.b = message;
        this.c = encrypted;
    }
}
