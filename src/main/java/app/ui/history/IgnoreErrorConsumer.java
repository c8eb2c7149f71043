package app.ui.history;

import q.c.b0.e;

/**
 * Error callback that drops every throwable, so a failing stream never reaches the view.
 */
public final class IgnoreErrorConsumer implements e<Throwable> {
    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    private IgnoreErrorConsumer() {
    }

    @Override
    public final void accept(Throwable throwable) {
    }
}
