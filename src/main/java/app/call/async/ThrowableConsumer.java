/*
 * Shared error callback that accepts a value, casts it to Throwable and drops it; a non-Throwable
 * argument raises ClassCastException.
 */
package app.call.async;

import io.reactivex.functions.Consumer;

public final class ThrowableConsumer implements Consumer {
    /**
     * Single shared instance; the private constructor stops others from being created.
     */
    public static final ThrowableConsumer INSTANCE = new ThrowableConsumer();

    private ThrowableConsumer() {}

    // errors are ignored
    @Override
    public final void accept(Object o) {
        Throwable throwable = (Throwable) o;
    }
}
