/*
 * Checks that PercentFrameLayout places its child in a rectangle given as percentages of the
 * layout's own size, and centres the child inside it.
 */
package ch.tordevia.securium.sdk.voip.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PercentFrameLayoutTest {
    @Test
    public void childIsCentredInThePercentRectangle() {
        PercentFrameLayout layout = new PercentFrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The child is offered the rectangle's width of 100 as an upper bound.
                assertEquals(100, MeasureSpec.getSize(widthMeasureSpec));
                assertEquals(MeasureSpec.AT_MOST, MeasureSpec.getMode(widthMeasureSpec));
                setMeasuredDimension(20, 10);
            }
        };
        layout.addView(child);
        // The arguments read as x, y, width and height in percent. On a 200 by 100 layout this
        // gives the rectangle from x 100 to 200 at full height.
        layout.setPosition(50, 0, 50, 100);

        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 100);

        // The child keeps its measured 20 by 10 and is centred: left is 100 + (100 - 20) / 2 =
        // 140, right is 160, and top is 0 + (100 - 10) / 2 = 45.
        assertEquals(140, child.getLeft());
        assertEquals(45, child.getTop());
        assertEquals(160, child.getRight());
    }
}
