package d.n.a;

import android.content.Context;

import java.security.KeyStore;

import javax.crypto.Cipher;

/**
 * Stand-in for RxFingerprint's CipherProvider (not served): a cipher over a key that the Android key
 * store keeps under the given name, created on first use. On the JVM there is no "AndroidKeyStore",
 * so getting a cipher fails there.
 */
public abstract class CipherProvider {
    static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    final Context context;
    final String keyName;
    final boolean invalidatedByBiometricEnrollment;

    CipherProvider(Context context, String keyName, boolean invalidatedByBiometricEnrollment) {
        this.context = context;
        this.keyName = keyName;
        this.invalidatedByBiometricEnrollment = invalidatedByBiometricEnrollment;
    }

    static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        return keyStore;
    }

    abstract Cipher encryptionCipher() throws Exception;

    abstract Cipher decryptionCipher(byte[] iv) throws Exception;
}
