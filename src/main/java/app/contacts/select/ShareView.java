/*
 * Display callbacks a contact presenter uses to drive its screen, implemented by ShareFragment and
 * by ShareViewPresenter.
 */
package app.contacts.select;

import chat.message.model.ChatConversation;
import chat.message.model.Contact;

import d.d.a.f;

import java.util.List;

public interface ShareView extends f {
    void showConversation(ChatConversation chatConversation);

    void showContacts(List<Contact> contacts);

    void showError(Throwable throwable);

    void showProgress(boolean progress);
}
