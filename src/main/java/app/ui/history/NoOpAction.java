/*
 * Shared Action that does nothing; HistoryPresenter uses it as the deletion success callback.
 */
package app.ui.history;

import io.reactivex.functions.Action;

public final class NoOpAction implements Action {
    public static final NoOpAction INSTANCE = new NoOpAction();

    private NoOpAction() {
    }

    @Override
    public final void run() {
    }
}
