/*
 * Checks the stored security code through SecurityPrefs: setting, checking and clearing it, the
 * event SecurityManager publishes after each change, and the encrypted form written to shared
 * preferences. Each test starts from empty preferences, and the first assertion relies on that.
 */
package app.securitycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.tordevia.swiss.securium.R;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.security.lock.SecurityManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void codeIsCheckedRightAndWrong() {
        assertFalse(SecurityPrefs.hasMasterPassword(context));
        SecurityPrefs.setMasterPassword(context, "secret42");
        assertTrue(SecurityPrefs.hasMasterPassword(context));
        assertTrue(SecurityPrefs.checkMasterPassword(context, "secret42"));
        assertFalse(SecurityPrefs.checkMasterPassword(context, "secret43"));
        // A prefix of the right code is refused, so the check compares the whole code and not just
        // its start.
        assertFalse(SecurityPrefs.checkMasterPassword(context, "secret4"));
        // Once a code is set, the event subject holds the prompt for changing or turning off the
        // code.
        assertEquals(context.getString(R.string.change_turn_off_security_code),
                SecurityManager.getInstance().eventSubject.getValue());
    }

    @Test
    public void storedCodeIsEncryptedWithTheRepeatedCodeAsKey() throws Exception {
        SecurityPrefs.setMasterPassword(context, "abcdefghijk");
        String stored = context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE)
                .getString("master_password", null);
        assertFalse(stored.contains("abcdefghijk"));
        // The key is the code repeated until it reaches 32 characters: eleven letters three times
        // give 33, which are cut to 32, a 256-bit AES key.
        byte[] key = "abcdefghijkabcdefghijkabcdefghijk".substring(0, 32).getBytes("UTF8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Decryption has to succeed with this cipher, key and IV, so the stored Base64 value must
        // have been written with the same ones.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        String plain = new String(cipher.doFinal(Base64.decode(stored, 0)), "UTF8");
        // a 32 character digest of the code, then the code
        assertEquals(32, plain.indexOf("abcdefghijk"));
        // 32 digest characters plus the 11-character code give 43.
        assertEquals(43, plain.length());
        assertNotEquals("abcdefghijk", plain.substring(0, 11));
    }

    @Test
    public void turningTheCodeOffForgetsIt() {
        SecurityPrefs.setMasterPassword(context, "secret42");
        SecurityPrefs.clearMasterPassword(context);
        assertFalse(SecurityPrefs.hasMasterPassword(context));
        assertFalse(SecurityPrefs.checkMasterPassword(context, "secret42"));
        // Clearing the code switches the published event back to the prompt for turning the code
        // on.
        assertEquals(context.getString(R.string.turn_on_security_code),
                SecurityManager.getInstance().eventSubject.getValue());
    }
}
