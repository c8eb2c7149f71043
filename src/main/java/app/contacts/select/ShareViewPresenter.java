/*
 * Implements ShareView by turning each call into an event object that can replay the same call on
 * any view. Each show method hands its event to the object in field a, forwards the call directly
 * to every view in set b, and then hands the event on a second time. The four events differ only
 * in the name and class passed to the base constructor and in the method they replay.
 */
package app.contacts.select;

import d.d.a.f;

import java.util.List;
import java.util.Set;

import chat.message.model.ChatConversation;
import chat.message.model.Contact;

public class ShareViewPresenter extends d.d.a.l.a<ShareView> implements ShareView {

    /**
     * ProgressEvent and ContactsEvent pass d.d.a.l.d.a.class to the base constructor, while
     * ConversationEvent and ErrorEvent pass d.d.a.l.d.b.class.
     */
    public class ProgressEvent extends d.d.a.l.b {
        public final boolean visible;

        public ProgressEvent(boolean visible) {
            super("showProgress", d.d.a.l.d.a.class);
            this.visible = visible;
        }

        @Override
        public void a(f viewState) {
            ((ShareView) viewState).showProgress(this.visible);
        }
    }

    public class ConversationEvent extends d.d.a.l.b {
        public final ChatConversation conversation;

        public ConversationEvent(ChatConversation conversation) {
            super("showConversation", d.d.a.l.d.b.class);
            this.conversation = conversation;
        }

        @Override
        public void a(f viewState) {
            ((ShareView) viewState).showConversation(this.conversation);
        }
    }

    public class ErrorEvent extends d.d.a.l.b {
        public final Throwable error;

        public ErrorEvent(Throwable error) {
            super("showError", d.d.a.l.d.b.class);
            this.error = error;
        }

        @Override
        public void a(f viewState) {
            ((ShareView) viewState).showError(this.error);
        }
    }

    public class ContactsEvent extends d.d.a.l.b {
        public final List<Contact> contacts;

        public ContactsEvent(List<Contact> contacts) {
            // Registered under the name "update" rather than the name of the method it replays.
            super("update", d.d.a.l.d.a.class);
            this.contacts = contacts;
        }

        @Override
        public void a(f viewState) {
            ((ShareView) viewState).showContacts(this.contacts);
        }
    }

    @Override
    public void showContacts(List<Contact> contacts) {
        ContactsEvent event = new ContactsEvent(contacts);
        d.d.a.l.c<ShareView> commands = this.a;
        // The event is handed on through commands.a(event).a before any view sees the contacts.
        commands.a(event).a(commands.a_4, event);
        Set<ShareView> set = this.b;
        // With no views attached, meaning b is null or empty, the call ends after that first
        // hand-off: no view is updated and the b(...) step is skipped.
        if (set != null && !set.isEmpty()) {
            for (ShareView view : this.b) {
                view.showContacts(contacts);
            }
            commands = this.a;
            // The follow-up b(...) step runs only after every attached view has received the
            // contacts.
            commands.a(event).b(commands.a_4, event);
        }
    }

    @Override
    public void showProgress(boolean progress) {
        // Same sequence as showContacts, with a ProgressEvent carrying the flag.
        ProgressEvent event = new ProgressEvent(progress);
        d.d.a.l.c<ShareView> commands = this.a;
        commands.a(event).a(commands.a_4, event);
        Set<ShareView> set = this.b;
        if (set != null && !set.isEmpty()) {
            for (ShareView view : this.b) {
                view.showProgress(progress);
            }
            commands = this.a;
            commands.a(event).b(commands.a_4, event);
        }
    }

    @Override
    public void showConversation(ChatConversation chatConversation) {
        // Same sequence as showContacts, with a ConversationEvent.
        ConversationEvent event = new ConversationEvent(chatConversation);
        d.d.a.l.c<ShareView> commands = this.a;
        commands.a(event).a(commands.a_4, event);
        Set<ShareView> set = this.b;
        if (set != null && !set.isEmpty()) {
            for (ShareView view : this.b) {
                view.showConversation(chatConversation);
            }
            commands = this.a;
            commands.a(event).b(commands.a_4, event);
        }
    }

    @Override
    public void showError(Throwable throwable) {
        // Same sequence as showContacts, with an ErrorEvent holding the throwable.
        ErrorEvent event = new ErrorEvent(throwable);
        d.d.a.l.c<ShareView> commands = this.a;
        commands.a(event).a(commands.a_4, event);
        Set<ShareView> set = this.b;
        if (set != null && !set.isEmpty()) {
            for (ShareView view : this.b) {
                view.showError(throwable);
            }
            commands = this.a;
            commands.a(event).b(commands.a_4, event);
        }
    }
}
