/*
 * Builds text layouts through TextLayoutBuilder with native graphics and checks width, line limit,
 * ellipsis and typeface choice. A positive width is used as given, and a width of zero falls back
 * to the text's measured width. A style other than normal swaps the passed typeface for the
 * default typeface of that style.
 */
package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.text.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayoutBuilderTest {
    private static final String TEXT = "one two three four five six seven eight nine ten";

    @Test
    public void positiveWidthIsExactAndLinesStopAtMaxLines() {
        // The ten words cannot fit in a width of 20, so the layout stops at two lines and the last
        // one is ellipsized.
        Layout layout = TextLayoutBuilder.Companion.buildLayoutSimple(TEXT, 20, 0xFF000000, null, 20, 2);
        assertEquals(20, layout.getWidth());
        assertEquals(2, layout.getLineCount());
        assertTrue(layout.getEllipsisCount(1) > 0);
    }

    @Test
    public void zeroWidthTakesTheTextsOwnWidth() {
        Layout layout = TextLayoutBuilder.Companion.buildLayoutSimple("short", 20, 0xFF000000, null, 0, 3);
        assertEquals(1, layout.getLineCount());
        // With no width given, the layout width is the text's desired width rounded up to whole
        // pixels.
        assertEquals((int) Math.ceil(Layout.getDesiredWidth("short", layout.getPaint())), layout.getWidth());
    }

    @Test
    public void aStyleOtherThanNormalReplacesTheTypeface() {
        Layout bold = TextLayoutBuilder.Companion.buildLayout("x", 20, 0, Typeface.MONOSPACE, 100, 1, Typeface.BOLD);
        assertEquals(Typeface.defaultFromStyle(Typeface.BOLD), bold.getPaint().getTypeface());
        Layout normal = TextLayoutBuilder.Companion.buildLayout("x", 20, 0, Typeface.MONOSPACE, 100, 1, Typeface.NORMAL);
        assertEquals(Typeface.MONOSPACE, normal.getPaint().getTypeface());
    }
}
