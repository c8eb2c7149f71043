package app.ui.history;

import q.c.b0.a;

/**
 * Completion callback that does nothing; shared as a single instance.
 */
public final class NoOpRunnable implements a {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {
    }

    @Override
    public final void run() {
    }
}
