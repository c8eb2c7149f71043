package app.ui.main;

import q.c.b0.a;

/**
 * Action that does nothing.
 */
public final class NoOpAction implements a {

    /**
     * One shared instance, since the action holds no state.
     */
    public static final NoOpAction INSTANCE = new NoOpAction();

    private NoOpAction() {
    }

    @Override
    public final void run() {

    }
}
