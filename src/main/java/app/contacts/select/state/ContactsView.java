package app.contacts.select.state;

import java.util.List;

import chat.message.model.Contact;
import chat.message.model.Conversation;

import d.d.a.f;

/**
 * The members screen of a group chat: the conversation with its member contacts, the progress of
 * adding users, and errors. Every method here is mirrored in ContactsViewStatePresenter.
 */
public interface ContactsView extends f {
    /**
     * Gets the conversation and its member contacts together on each change of either.
     */
    void update(Conversation conversation, List<Contact> contacts);

    void showAddUserProgress(boolean progress);

    void showError(Throwable error);
}
