/*
 * Defers setting a conversation's customName: the conversation and name are captured at
 * construction, and the write happens only when run() executes.
 */
package app.call.async;

import chat.message.model.Conversation;

public final class ValueAssigner implements Runnable {
    private final Conversation connection;
    private final String value;

    @Override
    public final void run() {
        // A null value is written as given and clears the custom name.
        connection.customName = value;
    }

    public ValueAssigner(Conversation conversation, String value) {
        connection = conversation;
        this.value = value;
    }
}
