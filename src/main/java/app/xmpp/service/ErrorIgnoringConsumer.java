package app.xmpp.service;

import q.c.b0.e;

/**
 * Throwable consumer that discards every error passed to it.
 */
public final class ErrorIgnoringConsumer implements e<Throwable> {
    public static final ErrorIgnoringConsumer INSTANCE = new ErrorIgnoringConsumer();

    private ErrorIgnoringConsumer() {
    }

    @Override
    public final void accept(Throwable th) {
    }
}
