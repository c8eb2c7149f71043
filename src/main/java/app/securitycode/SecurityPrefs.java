/*
 * Stores app lock settings in the private "preferences_cloudsecurium" preferences file, and keeps
 * a master password there in AES-encrypted, Base64 form. setMasterPassword derives a 32-byte key
 * from the password itself, encrypts a 32-character prefix followed by the password, and stores
 * the result. checkMasterPassword rebuilds the key from the candidate, decrypts, strips the prefix
 * and compares what is left with the candidate. Both methods must derive the key and IV the same
 * way, or no stored value can be checked. Setting or clearing the password also publishes a
 * resource string on SecurityManager's eventSubject.
 */
package app.securitycode;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tordevia.swiss.securium.R;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import m.a0.l_2;

import app.security.lock.SecurityManager;

public class SecurityPrefs {
    /**
     * Returns true when the flag was never written, so a fresh install counts as a first start.
     */
    public static boolean getFirstStart(Context context) {
        return context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE).getBoolean("first_start", true);
    }

    public static void setFirstStart(Context context, boolean firstStart) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("first_start", firstStart);
            editor.apply();
        }
    }

    public static void setLastPauseTimestamp(Context context, long timestamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("last_pause_timestamp", timestamp);
            editor.apply();
        }
    }

    /**
     * Defaults to true, so fingerprint use is on until it is explicitly turned off.
     */
    public static boolean getUseFingerprint(Context context) {
        return context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE).getBoolean("use_fingerprint", true);
    }

    public static void setUseFingerprint(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("use_fingerprint", enabled);
            editor.apply();
        }
    }

    public static void setShowTurnOnSecurityCodeDialog(Context context, boolean show) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("show_turn_on_security_code_dialog", show);
            editor.apply();
        }
    }

    /**
     * Returns true only if the decrypted text, once the prefix is stripped, equals the candidate;
     * if decoding or decryption throws, decrypted stays null and the result is false.
     */
    public static boolean checkMasterPassword(Context context, String password) {
        String decrypted = null;
        String stored = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE).getString("master_password", null);
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        // the key is the password repeated until it has at least 32 characters
        String padded = password;
        // Example: "abcdefghij" has 10 characters, doubles to 20 and then to 40, and the key is
        // the UTF-8 bytes of the first 32 characters of that string.
        while (padded.length() < 32) {
            padded = padded + padded;
        }
        try {
            byte[] bytes = padded.getBytes("UTF8");
            // Each character encodes to at least one UTF-8 byte, so a string of at least 32
            // characters gives at least 32 bytes and this copy stays in range; the 32 bytes form
            // an AES-256 key.
            for(int i = 0; i < 32; ++i) {
                key[i] = bytes[i];
            }
            byte[] encrypted = Base64.decode(stored, 0);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            // Mode 2 is Cipher.DECRYPT_MODE; flag 0 in the decode above is Base64.DEFAULT, the
            // same flag the encode in setMasterPassword uses.
            cipher.init(2, secretKeySpec, ivParameterSpec);
            bytes = cipher.doFinal(encrypted);
            decrypted = new String(bytes,"UTF8");
            // the stored value is a 32 character prefix followed by the password
            String prefix = decrypted.substring(0,32);
            // Dropping exactly 32 characters gives back the password only when the prefix written
            // by setMasterPassword has that length.
            decrypted = decrypted.substring(32);
            // the prefix is compared, but the result is not used
            l_2.j(decrypted).equals(prefix);
        } catch (BadPaddingException badPaddingException) {
            badPaddingException.toString();
        } catch (Exception exception) {
            exception.toString();
        }
        // The comparison is exact and case-sensitive.
        boolean matches = decrypted != null && decrypted.equals(password);
        return matches;
    }

    public static void clearMasterPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting a null string removes the key, so hasMasterPassword returns false
            // afterwards.
            editor.putString("master_password", null);
            editor.apply();
        }
        // The event goes out after apply, whose change is already visible in memory even though
        // the disk write happens asynchronously.
        SecurityManager.getInstance().eventSubject.onNext(context.getString(R.string.turn_on_security_code));
    }

    public static void setMasterPassword(Context context, String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            Cipher cipher;
            byte[] bytes;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            byte[] key = new byte[32];
            byte[] iv = new byte[16];
            // The plaintext is the l_2.j result followed by the password, the layout that
            // checkMasterPassword expects when it strips its first 32 characters.
            String value = l_2.j(password);
            value = value + password;
            // the key is the password repeated until it has at least 32 characters
            String padded = password;
            while (padded.length() < 32) {
                padded = padded + padded;
            }
            try {
                bytes = value.getBytes("UTF8");
                byte[] keyBytes = padded.getBytes("UTF8");
                for (int i = 0; i < 32; ++i) {
                    key[i] = keyBytes[i];
                }
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                // Mode 1 is Cipher.ENCRYPT_MODE; the key derivation and the IV match
                // checkMasterPassword, so that method can decrypt the stored value.
                cipher.init(1, secretKeySpec, ivParameterSpec);
                bytes = cipher.doFinal(bytes);
                value = Base64.encodeToString(bytes, 0);
            } catch (Exception exception) {
                exception.toString();
                // A null value removes the stored entry, so hasMasterPassword reports no password
                // after a failed encryption, although the event below is still sent.
                value = null;
            }
            editor.putString("master_password", value);
            editor.apply();
        }
        SecurityManager.getInstance().eventSubject.onNext(context.getString(R.string.change_turn_off_security_code));
    }

    public static void setHint(Context context, String hint) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("hint", hint);
            editor.apply();
        }
    }

    public static long getLogoutInterval(Context context) {
        // Returns 180000 when no interval has been saved.
        return context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE).getLong("logout_interval",180000L);
    }

    public static void setLogoutInterval(Context context,long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("logout_interval", time);
            editor.apply();
        }
    }

    /**
     * Checks only that some value is stored, not that it decrypts with any password.
     */
    public static boolean hasMasterPassword(Context context) {
        return context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE).getString("master_password",null) != null;
    }

}
