package app.xmpp.service;

import q.c.b0.a;

/**
 * Stateless action whose run does nothing; use the shared instance.
 */
public final class EmptyAction implements a {
    public static final EmptyAction INSTANCE = new EmptyAction();

    private EmptyAction() {
    }

    @Override
    public final void run() {
    }
}
