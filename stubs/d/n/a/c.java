package d.n.a;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Stand-in for RxFingerprint's AesEncryptionObservable (not served): encrypts the text after a
 * fingerprint scan; the result is the IV and the cipher text, Base64, joined by "-_-".
 */
public class c extends FingerprintOperation<d.n.a.q.c> {
    private final a cipherProvider;
    private final String text;

    public c(j_2 fingerprint, a cipherProvider, String text, d_2 base64) {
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
        return true;
    }

    @Override
    d.n.a.q.c result(d.n.a.q.d_2 outcome, String message, Cipher cipher) throws Exception {
        if (cipher == null) {
            return new d.n.a.q.c(outcome, message, null);
        }
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return new d.n.a.q.c(outcome, message, base64.a(cipher.getIV()) + "-_-" + base64.a(encrypted));
    }
}
