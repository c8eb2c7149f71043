/*
 * Shared RxJava error consumer that accepts any Throwable and does nothing with it.
 */
package app.xmpp.service;

import io.reactivex.functions.Consumer;

public final class ErrorIgnoringConsumer implements Consumer<Throwable> {
    public static final ErrorIgnoringConsumer INSTANCE = new ErrorIgnoringConsumer();

    private ErrorIgnoringConsumer() {
    }

    @Override
    public final void accept(Throwable th) {
    }
}
