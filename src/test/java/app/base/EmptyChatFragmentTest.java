/*
 * Adds an EmptyChatFragment to a started FragmentActivity and checks three things: while the
 * fragment is visible, ActivityStack reports it as the back class; its root view sits in the
 * content container; and stopping the activity clears the back class.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.presence.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmptyChatFragmentTest {
    @Test
    public void theVisibleEmptyChatIsTheBackClassUntilItStops() {
        // ActivityStack is a shared singleton, so state left by earlier cases is cleared first.
        ActivityStack.INSTANCE.clear();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        EmptyChatFragment fragment = new EmptyChatFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "empty").commitNow();
        // Any posted lifecycle work is drained before the back class is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EmptyChatFragment.class, ActivityStack.INSTANCE.getBackClass());
        assertEquals(controller.get().findViewById(android.R.id.content), fragment.rootView.getParent());

        controller.pause().stop();
        assertNull(ActivityStack.INSTANCE.getBackClass());
    }
}
