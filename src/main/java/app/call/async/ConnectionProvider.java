/*
 * Supplies a fixed conversation through the Callable interface: call() returns the object passed
 * to the constructor, as an untyped Object that callers must cast.
 */
package app.call.async;

import chat.message.model.Conversation;

import java.util.concurrent.Callable;

public final class ConnectionProvider implements Callable {
    private final Conversation connection;

    public ConnectionProvider(Conversation conversation) {
        this.connection = conversation;
    }

    @Override
    public final Object call() {
        return connection;
    }
}
