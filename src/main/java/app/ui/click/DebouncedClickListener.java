package app.ui.click;

import android.view.View;

/** Click listener that ignores further clicks until the posted reset task has run. */
public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * One flag for all instances, so a click on any view blocks clicks on every other view until
     * reset.
     */
    public static boolean enabled = true;
    public static final Runnable resetTask = ResetClickGuardTask.INSTANCE;

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            // Posted before the callback runs, so the guard reopens on the next message of the
            // view's queue, even if onDebouncedClick throws.
            v.post(resetTask);
            onDebouncedClick(v);
        }
    }
}
