/*
 * Checks AesCipher's password-based encrypt and decrypt. The output differs from the plain text,
 * is identical on repeated calls with the same inputs, and decrypts back to the original non-ASCII
 * text with the same password.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesCipherTest {

    @Test
    public void roundTripWithTheSamePassword() throws GeneralSecurityException {
        String encrypted = AesCipher.encrypt("secret", "hello wörld");
        assertNotEquals("hello wörld", encrypted);
        // a fixed zero IV makes the output depend on password and text only
        assertEquals(encrypted, AesCipher.encrypt("secret", "hello wörld"));
        assertEquals("hello wörld", AesCipher.decrypt("secret", encrypted));
    }

    @Test
    public void wrongPasswordFails() throws GeneralSecurityException {
        String encrypted = AesCipher.encrypt("secret", "hello");
        try {
            // A wrong password may either throw GeneralSecurityException or return other text;
            // both outcomes pass, and only getting hello back fails the test.
            String decrypted = AesCipher.decrypt("other", encrypted);
            assertNotEquals("hello", decrypted);
        } catch (GeneralSecurityException expected) {
        }
    }
}
