/*
 * Drives the security dialogs in a plain AppCompatActivity themed as the lock screen: the prompt
 * to turn on a security code, that prompt after the activity is recreated, and the auto logout
 * interval picker. Before each test the SecurityManager singleton gets a fresh SecurityConfig with
 * a title. Each test shows a dialog, idles the main looper so it appears, and reads it through
 * ShadowDialog.
 */
package app.security.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tordevia.swiss.securium.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.security.lock.SecurityManager;
import ch.tordevia.securium.sdk.activity.TurnOnSecurityCodeActivity;
import app.security.lock.config.SecurityConfig;
import app.securitycode.SecurityPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityDialogsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // A new config for each test, so no settings carry over through the singleton.
        SecurityManager.getInstance().config = new SecurityConfig();
        SecurityManager.getInstance().config.titleResId = R.string.app_name;
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the activity is created with it.
        controller.get().setTheme(R.style.AppTheme_LockScreenTheme);
        activity = controller.setup().get();
    }

    @Test
    public void turnOnPromptShowsUntilDeclinedOrACodeExists() {
        TurnOnSecurityCodeDialog.show(activity);
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((CheckBox) prompt.findViewById(R.id.checkbox)).setChecked(true);
        prompt.dismiss();

        // Resetting ShadowDialog makes getLatestDialog return null unless a new dialog appears.
        ShadowDialog.reset();
        TurnOnSecurityCodeDialog.show(activity);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());

        // The prompt is enabled again, but with a master password set it must still stay hidden.
        SecurityPrefs.setShowTurnOnSecurityCodeDialog(context, true);
        SecurityPrefs.setMasterPassword(context, "secret42");
        TurnOnSecurityCodeDialog.show(activity);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void turnOnPromptRecreatedByRotationStillOpensTheSetup() {
        TurnOnSecurityCodeDialog.show(activity);
        ShadowLooper.idleMainLooper();
        // Reset before recreating, so the dialog read afterwards is the one restored with the
        // activity.
        ShadowDialog.reset();
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK on the restored prompt must start TurnOnSecurityCodeActivity from the new activity.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TurnOnSecurityCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoLogoutChoiceIsStoredAndAnnounced() {
        // A stored 300000 ms must preselect list position 2.
        SecurityPrefs.setLogoutInterval(context, 300000L);
        List<String> announced = new ArrayList<>();
        SecurityManager.getInstance().timeoutSubject.subscribe(announced::add);
        new AutoLogoutDialog().show(activity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getCheckedItemPosition());

        // Choosing position 0 stores 60000 ms and sends "60000" to timeoutSubject's subscribers.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(60000L, SecurityPrefs.getLogoutInterval(context));
        assertEquals("60000", announced.get(0));
    }
}
