/*
 * Checks that one DebouncedClickListener shared by several views passes only the first click on to
 * onDebouncedClick. It drops further clicks on any of those views until a task queued on the main
 * looper runs.
 */
package app.ui.click;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebouncedClickListenerTest {
    private int clicks;

    @Test
    public void secondClickOnAnyViewIsDroppedUntilTheResetTaskRuns() {
        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clicks++;
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        View first = new View(activity);
        View second = new View(activity);
        root.addView(first);
        root.addView(second);
        activity.setContentView(root);
        // Runs the work queued by activity setup before any clicks are counted.
        shadowOf(Looper.getMainLooper()).idle();
        first.setOnClickListener(listener);
        second.setOnClickListener(listener);
        // While paused, the looper holds queued tasks, so the reset stays pending between the two
        // clicks below.
        shadowOf(Looper.getMainLooper()).pause();

        first.performClick();
        second.performClick();
        assertEquals(1, clicks);

        // Running the queued reset lets the next click through.
        shadowOf(Looper.getMainLooper()).idle();
        second.performClick();
        assertEquals(2, clicks);
        // Drains whatever the accepted click queued, so nothing is left on the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
