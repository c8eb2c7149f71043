package app.xmpp.chat;

import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

/** Gives the chat client of the service that is running now, or null when none runs. */
public final class ChatClients {

    private ChatClients() {
    }

    /**
     * Each call wraps the registry's current service in a new ChatClient, so callers must handle
     * null when no service runs.
     */
    public static ChatClient current() {
        ChatService service = ChatServiceRegistry.getListener();
        return service != null ? new ChatClient(service) : null;
    }
}
