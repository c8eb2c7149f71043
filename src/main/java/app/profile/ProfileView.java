package app.profile;

import chat.message.model.ChatConversation;

/**
 * The conversation profile screen as its presenter sees it.
 */
public interface ProfileView extends d.d.a.f {

    /** Shows the conversation: its name and address. */
    void update(ChatConversation state);

    /**
     * Receives the error that ended the presenter's conversation updates.
     */
    void showError(Throwable throwable);
}
