package app.chat.ui;

/** The chat screen as its fragment implements it; ConversationPresenter talks to it as a ConversationView. */
public interface ChatView extends ConversationView {
}
