/*
 * Hands back the conversation it was built with through the Callable interface, so a deferred or
 * asynchronous caller gets that object unchanged.
 */
package app.call.async;

import chat.message.model.Conversation;

import java.util.concurrent.Callable;

public final class ConnectionSupplier implements Callable {
    private final Conversation connection;

    public ConnectionSupplier(Conversation t) {
        connection = t;
    }

    @Override
    public final Object call() {
        return connection;
    }
}
