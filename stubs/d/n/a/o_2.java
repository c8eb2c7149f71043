/*
 * Decrypts the whole Base64 input with the private key after a successful scan; other outcomes
 * give no text.
 */
package d.n.a;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Stand-in for RxFingerprint's RsaDecryptionObservable (not served): decrypts what {@link p_2} made
 * with the private key, after a fingerprint scan.
 */
public class o_2 extends FingerprintOperation<d.n.a.q.b> {
    private final n_2 cipherProvider;
    private final String encrypted;

    public o_2(j_2 fingerprint, n_2 cipherProvider, String encrypted, d_2 base64) {
        super(fingerprint, base64);
        this.cipherProvider = cipherProvider;
        this.encrypted = encrypted;
    }

    @Override
    Cipher cipher() throws Exception {
        return cipherProvider.decryptionCipher(null);
    }

    @Override
    boolean needsAuthentication() {
        return true;
    }

    @Override
    d.n.a.q.b result(d.n.a.q.d_2 outcome, String message, Cipher cipher) throws Exception {
        if (cipher == null) {
            return new d.n.a.q.b(outcome, message, null);
        }
        return new d.n.a.q.b(outcome, message, new String(cipher.doFinal(base64.a(encrypted)), StandardCharsets.UTF_8));
    }
}
