/*
 * Runs the context menu adapter under Robolectric. It must reject icons sized unlike the texts,
 * bind row text by position, report a row click's position and, after a click, dismiss and forget
 * its dialog.
 */
package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tordevia.swiss.securium.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContextMenuHelperTest {
    /**
     * The positions the adapter passes to its click callback, in call order.
     */
    private final List<Integer> clicked = new ArrayList<>();

    @Test(expected = RuntimeException.class)
    public void iconsMustMatchTheTexts() {
        // Three texts with two icons must throw a RuntimeException.
        new ContextMenuHelper.ContextMenuAdapter(Robolectric.buildActivity(AppCompatActivity.class).get(),
                List.of("a", "b", "c"), new Drawable[2], (v, pos) -> Unit.INSTANCE);
    }

    @Test
    public void aRowClickReportsItsPositionThenDismissesTheDialogOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.AppTheme_Dialog);
        ContextMenuHelper.ContextMenuAdapter adapter = new ContextMenuHelper.ContextMenuAdapter(activity,
                List.of("first", "second"), null, (v, pos) -> {
                    clicked.add(pos);
                    return Unit.INSTANCE;
                });
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        // Binding position 1 must show the second text, "second".
        adapter.bindViewHolder((ContextMenuHelper.ContextMenuAdapter.ViewHolder) holder, 1);
        assertEquals("second", ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());

        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        dialog.show();
        adapter.setDialogRef(new WeakReference<>(dialog));
        holder.itemView.performClick();
        // Runs the work queued on the main looper before the dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After dismissing, the adapter drops its dialog reference.
        assertEquals(null, adapter.getDialogRef());

        // A second click with no dialog still reports its position, so the callback ran twice with
        // 1 and the missing dialog raised no error.
        holder.itemView.performClick();
        assertEquals(List.of(1, 1), clicked);
    }
}
