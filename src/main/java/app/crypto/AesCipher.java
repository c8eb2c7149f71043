/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode and PKCS7 padding, and passes
 * ciphertext around as Base64 without line breaks. Both directions derive the key from the
 * password through deriveKey and use the same fixed IV, so decrypt only recovers text that encrypt
 * produced with the same password. Encoding failures are rethrown as GeneralSecurityException, so
 * callers handle a single checked type.
 */
package app.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    /**
     * Shared by encrypt and decrypt; both must keep using the same IV or ciphertext will not
     * round-trip.
     */
    public static final byte[] zeroIv = {0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0};

    public static SecretKeySpec deriveKey(String password) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {

        // Derive the AES key from the password with a single SHA-256 digest.
        MessageDigest kdf = MessageDigest.getInstance("SHA-256");
        byte[] pwBytes = password.getBytes("UTF-8");
        kdf.update(pwBytes, 0, pwBytes.length);
        // SHA-256 yields 32 bytes, so the spec holds a 256-bit AES key, and the same password
        // always gives the same key.
        SecretKeySpec key = new SecretKeySpec(kdf.digest(), "AES");

        return key;
    }


    public static String encrypt(String password, String plaintext) throws GeneralSecurityException {
        try {
            SecretKeySpec key = deriveKey(password);
            IvParameterSpec iv = new IvParameterSpec(zeroIv);
            byte[] pText = plaintext.getBytes("UTF-8");

            // Perform the encryption
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] cipherText = c.doFinal(pText);

            return Base64.encodeToString(cipherText, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    public static String decrypt(String password, String b64CipherText) throws GeneralSecurityException {
        try {
            SecretKeySpec key = deriveKey(password);

            // First, decode the cipherText into a binary format.
            byte[] cipherText = Base64.decode(b64CipherText, Base64.NO_WRAP);

            // Set up, and perform, the decryption
            IvParameterSpec iv = new IvParameterSpec(zeroIv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, key, iv);
            // doFinal throws a GeneralSecurityException subclass when the final block's padding
            // does not check out, as happens with most wrong passwords.
            byte[] pText = c.doFinal(cipherText);

            // Rebuild to a string...
            return new String(pText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
