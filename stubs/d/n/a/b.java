/*
 * Splits the input at "-_-": the first Base64 part gives the IV, and the second is decrypted once
 * a scan succeeds.
 */
package d.n.a;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Stand-in for RxFingerprint's AesDecryptionObservable (not served): decrypts what {@link c} made,
 * after a fingerprint scan.
 */
public class b extends FingerprintOperation<d.n.a.q.b> {
    private final a cipherProvider;
    private final String encrypted;

    public b(j_2 fingerprint, a cipherProvider, String encrypted, d_2 base64) {
        super(fingerprint, base64);
        this.cipherProvider = cipherProvider;
        this.encrypted = encrypted;
    }

    @Override
    Cipher cipher() throws Exception {
        String[] parts = encrypted.split("-_-");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not data encrypted by AES with an IV");
        }
        return cipherProvider.decryptionCipher(base64.a(parts[0]));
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
        byte[] plain = cipher.doFinal(base64.a(encrypted.split("-_-")[1]));
        return new d.n.a.q.b(outcome, message, new String(plain, StandardCharsets.UTF_8));
    }
}
