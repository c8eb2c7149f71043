package app.ui.history;

import q.c.b0.a;

/**
 * Success action that does nothing; errors are handled by the other callback.
 */
public final class NoOpAction implements a {
    public static final NoOpAction INSTANCE = new NoOpAction();

    private NoOpAction() {
    }

    @Override
    public final void run() {
    }
}
