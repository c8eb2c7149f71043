package d.n.a;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Stand-in for RxFingerprint's RsaEncryptionObservable (not served): encrypts the text with the public
 * key, which needs no fingerprint scan.
 */
public class p_2 extends FingerprintOperation<d.n.a.q.c> {
    private final n_2 cipherProvider;
    private final String text;

    public p_2(j_2 fingerprint, n_2 cipherProvider, String text, d_2 base64) {
        super(fingerprint, base64);
        this.cipherProvider = cipherProvider;
        this.text = text;
    }

    @Override
    Cipher cipher() throws Exception {
        return cipherProvider.encryptionCipher();
    }

    @Override
    boolean needsAuthentication() {
        return false;
    }

    @Override
    d.n.a.q.c result(d.n.a.q.d_2 outcome, String message, Cipher cipher) throws Exception {
        return new d.n.a.q.c(outcome, message, base64.a(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }
}
