/*
 * Drives the screens for turning on, changing and turning off the security code through their data
 * bindings. It checks the field errors shown and what SecurityPrefs and the preferences file hold
 * afterwards. Turning on checks the length and the confirmation before storing the code and hint.
 * Changing goes through a two-page ViewPager, the current code first and then the new one, and the
 * first page can instead turn the code off after a confirmation dialog.
 */
package ch.tordevia.securium.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tordevia.swiss.securium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.securitycode.SecurityPrefs;
import app.ui.binding.ChangePasswordBindingBase;
import app.ui.binding.PasswordFormBinding;
import androidx.databinding.DataBindingUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityCodeActivitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static <T extends android.app.Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type);
        // The theme is set on the activity before setup so that it is in place when onCreate
        // inflates the layout.
        controller.get().setTheme(R.style.AppTheme_LockScreenTheme);
        return controller.setup().get();
    }

    @Test
    public void turnOnRefusesAShortCodeAndStoresAGoodOne() {
        TurnOnSecurityCodeActivity activity = start(TurnOnSecurityCodeActivity.class);
        // Three characters is too short, so the error appears on the password field and nothing is
        // stored.
        activity.binding.passwordEdit.setText("abc");
        activity.binding.confirmPasswordEdit.setText("abc");
        activity.binding.saveButton.performClick();
        assertEquals(context.getString(R.string.error_short_password), activity.binding.passwordLayout.getError());
        assertFalse(SecurityPrefs.hasMasterPassword(context));

        activity.binding.passwordEdit.setText("abcdef");
        // Codes of valid length that differ put the error on the confirm field instead.
        activity.binding.confirmPasswordEdit.setText("abcdeg");
        activity.binding.saveButton.performClick();
        assertEquals(context.getString(R.string.error_confirm_not_match), activity.binding.confirmPasswordLayout.getError());

        activity.binding.confirmPasswordEdit.setText("abcdef");
        activity.binding.hintEdit.setText("six letters");
        activity.binding.saveButton.performClick();
        assertTrue(SecurityPrefs.checkMasterPassword(context, "abcdef"));
        // The hint is stored as plain text under its own key in the same preferences file.
        assertEquals("six letters", context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE).getString("hint", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeAsksForTheCurrentCodeThenStoresTheNewOne() {
        SecurityPrefs.setMasterPassword(context, "oldcode");
        ChangeSecurityCodeActivity activity = start(ChangeSecurityCodeActivity.class);
        // Idling lets the ViewPager create its pages, so getChildAt finds the form bindings.
        ShadowLooper.idleMainLooper();
        PasswordFormBinding confirm = DataBindingUtil.findBinding(activity.binding.viewPager.getChildAt(0));
        confirm.passwordEditText.setText("wrongcode");
        confirm.buttonPrimary.performClick();
        // A wrong current code shows an error, and the pager stays on the first page.
        assertEquals(context.getString(R.string.error_incorrect_password), confirm.passwordLayout.getError());
        assertEquals(0, activity.binding.viewPager.getCurrentItem());

        confirm.passwordEditText.setText("oldcode");
        confirm.buttonPrimary.performClick();
        // The right code moves the pager to the second page.
        assertEquals(1, activity.binding.viewPager.getCurrentItem());

        ChangePasswordBindingBase change = DataBindingUtil.findBinding(activity.binding.viewPager.getChildAt(1));
        change.newPasswordEditText.setText("newcode");
        change.confirmPasswordEditText.setText("newcode");
        // In this form the hint text goes into the field named oldPasswordEditText.
        change.oldPasswordEditText.setText("the new hint");
        change.submitButton.performClick();
        assertTrue(SecurityPrefs.checkMasterPassword(context, "newcode"));
        assertFalse(SecurityPrefs.checkMasterPassword(context, "oldcode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turnOffClearsTheCodeAndAutoLock() {
        SecurityPrefs.setMasterPassword(context, "oldcode");
        ChangeSecurityCodeActivity activity = start(ChangeSecurityCodeActivity.class);
        ShadowLooper.idleMainLooper();
        PasswordFormBinding confirm = DataBindingUtil.findBinding(activity.binding.viewPager.getChildAt(0));
        confirm.passwordEditText.setText("oldcode");
        // The secondary button opens a confirmation dialog, and its positive button turns the code
        // off.
        confirm.buttonSecondary.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SecurityPrefs.hasMasterPassword(context));
        // Turning the code off also sets the auto-lock interval to -1 and empties the stored hint
        // instead of removing it.
        assertEquals(-1L, SecurityPrefs.getLogoutInterval(context));
        assertEquals("", context.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE).getString("hint", null));
        assertTrue(activity.isFinishing());
    }
}
