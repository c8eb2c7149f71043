/*
 * Shared error handler that discards every Throwable; HistoryPresenter uses it for the fetch-state
 * stream.
 */
package app.ui.history;

import io.reactivex.functions.Consumer;

public final class IgnoreErrorConsumer implements Consumer<Throwable> {
    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    private IgnoreErrorConsumer() {
    }

    @Override
    public final void accept(Throwable throwable) {
    }
}
