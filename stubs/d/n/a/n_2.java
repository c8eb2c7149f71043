/*
 * Generates the RSA key pair on first use; encryption takes the certificate's public key and
 * decryption the private key, ignoring the iv argument.
 */
package d.n.a;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.KeyStore;

import javax.crypto.Cipher;

/**
 * Stand-in for RxFingerprint's RsaCipherProvider (not served): RSA under a key pair whose private key
 * needs a fingerprint; encrypting with the public key needs none.
 */
public class n_2 extends CipherProvider {
    public n_2(Context context, String keyName, boolean invalidatedByBiometricEnrollment) {
        super(context, keyName, invalidatedByBiometricEnrollment);
    }

    private KeyStore keys() throws Exception {
        KeyStore keyStore = keyStore();
        if (!keyStore.containsAlias(keyName)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
            generator.initialize(new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment)
                    .build());
            generator.generateKeyPair();
        }
        return keyStore;
    }

    @Override
    Cipher encryptionCipher() throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys().getCertificate(keyName).getPublicKey());
        return cipher;
    }

    @Override
    Cipher decryptionCipher(byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys().getKey(keyName, null));
        return cipher;
    }
}
