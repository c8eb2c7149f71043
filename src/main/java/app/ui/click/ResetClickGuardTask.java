/*
 * Sets the shared DebouncedClickListener flag back to true when run, letting the next click
 * through.
 */
package app.ui.click;

public final class ResetClickGuardTask implements Runnable {
    public static final ResetClickGuardTask INSTANCE = new ResetClickGuardTask();
    @Override
    public final void run() {
        DebouncedClickListener.enabled = true;
    }

    private ResetClickGuardTask() {}
}
