package app.service.upload;

import chat.message.model.ChatMessage;
import chat.message.model.Conversation;

/** A file message waiting until its group chat can be reached again. */
public class QueuedMessage {
    public final Conversation conversation;
    /**
     * May be null; flush drops such an entry without sending it.
     */
    public final ChatMessage message;

    public QueuedMessage(Conversation conversation, ChatMessage message) {
        this.conversation = conversation;
        this.message = message;
    }
}
