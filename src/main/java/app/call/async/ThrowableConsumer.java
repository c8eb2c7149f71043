package app.call.async;

import q.c.b0.e;

/**
 * Stateless shared consumer that takes a Throwable and drops it; any other argument type fails the
 * cast.
 */
public final class ThrowableConsumer implements e {
    public static final ThrowableConsumer INSTANCE = new ThrowableConsumer();

    private ThrowableConsumer() {}

    // errors are ignored
    @Override
    public final void accept(Object o) {
        Throwable throwable = (Throwable) o;
    }
}
