/*
 * Builds AES/CBC/PKCS7 ciphers over a key that key() generates under keyName on first call and
 * reuses after; decryption needs the IV from encryption.
 */
package d.n.a;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for RxFingerprint's AesCipherProvider (not served): AES/CBC under a key that needs a
 * fingerprint for each use.
 */
public class a extends CipherProvider {
    public a(Context context, String keyName, boolean invalidatedByBiometricEnrollment) {
        super(context, keyName, invalidatedByBiometricEnrollment);
    }

    private Key key() throws Exception {
        KeyStore keyStore = keyStore();
        if (!keyStore.containsAlias(keyName)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            generator.init(new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment)
                    .build());
            generator.generateKey();
        }
        return keyStore.getKey(keyName, null);
    }

    @Override
    Cipher encryptionCipher() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        return cipher;
    }

    @Override
    Cipher decryptionCipher(byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
        return cipher;
    }
}
