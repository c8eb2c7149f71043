package app.xmpp.service;

import q.c.b0.a;

/**
 * Stateless action whose run does nothing; use the shared instance.
 */
public final class NoOpAction implements a {
    public static final NoOpAction INSTANCE = new NoOpAction();

    private NoOpAction() {
    }

    @Override
    public final void run() {
    }
}
