/*
 * Shared Action that does nothing; used as the completion callback of the fetch-state
 * subscription.
 */
package app.ui.history;

import io.reactivex.functions.Action;

public final class NoOpRunnable implements Action {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {
    }

    @Override
    public final void run() {
    }
}
