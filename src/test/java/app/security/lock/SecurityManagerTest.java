/*
 * Checks how the lock singleton decides when to show the lock pane and how the pane unlocks. Each
 * test first resets the manager's lock flag and config, installs a LockScreen callback that
 * records the submitted password, and stores a master password and hint in SecurityPrefs. lockPane
 * idles the main looper and returns the fragment found by its tag, or null when no lock pane is
 * shown.
 */
package app.security.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tordevia.swiss.securium.R;

import java.util.concurrent.TimeUnit;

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

import android.os.SystemClock;
import android.widget.TextView;

import app.security.lock.config.SecurityConfig;
import app.securitycode.SecurityPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityManagerTest {
    /**
     * The fragment tag that lockPane searches for.
     */
    private static final String TAG = "ch.tordevia.securium.sdk.LOCK_FRAGMENT_TAG";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same instance serves every test, so setUp must reset locked and config before each one.
     */
    private final SecurityManager manager = SecurityManager.getInstance();
    private AppCompatActivity activity;
    private String submitted;
    /**
     * Records only the password it is given. Hint and the fragment callbacks do nothing, and
     * neither fingerprint nor lock suppression is active.
     */
    private final SecurityManager.LockScreen lockScreen = new SecurityManager.LockScreen() {
        public void logPassword(String password) { }
        public String getHint() { return null; }
        public void submitPassword(String password) { submitted = password; }
        public void registerFragment(Fragment fragment) { }
        public void unregisterFragment(Fragment fragment) { }
        public boolean isFingerprintActive() { return false; }
        public boolean isLockSuppressed() { return false; }
    };

    @Before
    public void setUp() {
        manager.locked = false;
        manager.config = new SecurityConfig();
        manager.config.colorResId = android.R.color.black;
        manager.setLockScreen(lockScreen);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so it applies when the activity's views are created.
        controller.get().setTheme(R.style.AppTheme_LockScreenTheme);
        activity = controller.setup().get();
        SecurityPrefs.setFirstStart(context, false);
        // "secret42" is the code the pane accepts, and "the usual" is the hint text the dialog
        // must show.
        SecurityPrefs.setMasterPassword(context, "secret42");
        SecurityPrefs.setHint(context, "the usual");
    }

    private LockScreenFragment lockPane() {
        // Idling commits pending fragment transactions, so a pane that was just added can be
        // found.
        ShadowLooper.idleMainLooper();
        return (LockScreenFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    @Test
    public void locksOnlyOnceIntervalAndGraceHavePassed() {
        SecurityPrefs.setLogoutInterval(context, 60000L);
        SecurityPrefs.setLastPauseTimestamp(context, SystemClock.elapsedRealtime());
        // With a 60 s interval, 61 s after the pause there is still no lock. After 2 more seconds
        // (63 s) it locks, so the margin past the interval is over 1 s and no more than 3 s.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        manager.lockIfTimedOut(activity);
        assertFalse(manager.locked);
        assertNull(lockPane());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        manager.lockIfTimedOut(activity);
        assertTrue(manager.locked);
        assertNotNull(lockPane());
    }

    @Test
    public void neverLocksWhenAutoLockIsOff() {
        // An interval of -1 turns auto lock off, so even a full day after the pause nothing locks.
        SecurityPrefs.setLogoutInterval(context, -1L);
        SecurityPrefs.setLastPauseTimestamp(context, SystemClock.elapsedRealtime());
        ShadowLooper.idleMainLooper(1, TimeUnit.DAYS);
        manager.lockIfTimedOut(activity);
        assertFalse(manager.locked);
        assertNull(lockPane());
    }

    @Test
    public void lockPaneShowsTheHintAfterThreeWrongCodesAndUnlocksWithTheRightOne() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        manager.requireSecurityCode(activity);
        LockScreenFragment pane = lockPane();
        // Each of three wrong codes sets the incorrect-password error. After the third, the idle
        // shows a dialog with the stored hint.
        for (int i = 0; i < 3; i++) {
            pane.passwordInput.setText("wrong" + i);
            pane.verifyPassword();
            assertEquals(context.getString(R.string.error_incorrect_password), pane.passwordLayout.getError());
        }
        ShadowLooper.idleMainLooper();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("the usual", ((TextView) hint.findViewById(android.R.id.message)).getText().toString());

        pane.passwordInput.setText("secret42");
        // The right code, submitted by the unlock button, clears locked, hands the password to the
        // lock screen and removes the pane.
        pane.unlockButton.performClick();
        assertFalse(manager.locked);
        assertEquals("secret42", submitted);
        assertNull(lockPane());
    }

    @Test
    public void startLocksOnlyAfterTheFirstRunWhenACodeAndAutoLockAreSet() {
        SecurityPrefs.setFirstStart(context, true);
        // On the first start initialize does not lock, and it clears the first-start flag. The
        // next two calls depend on that.
        manager.initialize(RuntimeEnvironment.getApplication());
        assertFalse(manager.locked);
        assertFalse(SecurityPrefs.getFirstStart(context));

        SecurityPrefs.setLogoutInterval(context, 60000L);
        manager.initialize(RuntimeEnvironment.getApplication());
        // With the first run over, a stored code and a 60 s interval, initialize locks.
        assertTrue(manager.locked);

        SecurityPrefs.setLogoutInterval(context, -1L);
        // Turning auto lock off with -1 makes the same call leave the manager unlocked.
        manager.initialize(RuntimeEnvironment.getApplication());
        assertFalse(manager.locked);
    }
}
