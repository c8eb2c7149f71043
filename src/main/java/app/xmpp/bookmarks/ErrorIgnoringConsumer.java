/*
 * Supplies one shared Consumer of Throwable that discards every error it is given, so a
 * subscription's failure is dropped.
 */
package app.xmpp.bookmarks;

import io.reactivex.functions.Consumer;

public final class ErrorIgnoringConsumer implements Consumer<Throwable> {
    public static final ErrorIgnoringConsumer INSTANCE = new ErrorIgnoringConsumer();

    private ErrorIgnoringConsumer() {
    }

    @Override 
    public final void accept(Throwable th) {
        // Errors are ignored.
    }
}
