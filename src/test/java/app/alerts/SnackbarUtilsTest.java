/*
 * Shows snackbars through SnackbarUtils on a Robolectric activity and checks the holder rules. A
 * null parent creates nothing. The first snackbar stays in the holder with an indefinite duration,
 * and later calls are ignored while it is shown. dismissSnackbar takes it off the screen.
 */
package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnackbarUtilsTest {
    /**
     * Minimal SnackbarHolder that only stores the last snackbar handed to it, so the case can read
     * what showSnackbar kept.
     */
    static class Holder implements SnackbarHolder {
        Snackbar snackbar;

        @Override
        public void setSnackbar(Snackbar snackbar) {
            this.snackbar = snackbar;
        }

        @Override
        public Snackbar getSnackbar() {
            return snackbar;
        }
    }

    @Test
    public void oneSnackbarPerHolderShownUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Material snackbars need a MaterialComponents theme on the context before their view is
        // inflated.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light);
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Holder holder = new Holder();

        SnackbarUtils.Companion.showSnackbar(holder, null, android.R.string.ok);
        assertNull(holder.snackbar);

        SnackbarUtils.Companion.showSnackbar(holder, parent, android.R.string.ok);
        Snackbar first = holder.snackbar;
        assertEquals(Snackbar.LENGTH_INDEFINITE, first.getDuration());
        // A second call while the first is shown must not replace it; the text check below shows
        // the ok text stayed.
        SnackbarUtils.Companion.showSnackbar(holder, parent, android.R.string.cancel);
        // Snackbar showing and dismissing are posted to the main looper, so the looper is drained
        // before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, holder.snackbar);
        assertTrue(first.isShownOrQueued());
        TextView text = first.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(android.R.string.ok), text.getText().toString());

        SnackbarUtils.Companion.dismissSnackbar(holder);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShownOrQueued());
    }
}
