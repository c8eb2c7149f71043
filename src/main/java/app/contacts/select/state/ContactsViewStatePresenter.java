/*
 * Implements ContactsView by turning each call into a command object and handing it to the
 * d.d.a.l.c object in field a both before and after the views in b are called. update,
 * showAddUserProgress and showError all follow the same steps: build the command, pass it through
 * a's a method, call the same method on every view in b, then, only if b held views, pass the
 * command through a's b method. The nested command classes keep the call's arguments and replay
 * the call on a view in their a method.
 */
package app.contacts.select.state;

import chat.message.model.Contact;
import chat.message.model.Conversation;

import java.util.List;
import java.util.Set;

// Records each command and forwards it to every attached view.
public class ContactsViewStatePresenter extends d.d.a.l.a<ContactsView> implements ContactsView {
    /**
     * If b is null or empty, both the view loop and the second call on a are skipped, so only the
     * first call on a happens.
     */
    @Override
    public void update(Conversation conversation, List<Contact> contacts) {
        UpdateCommand command = new UpdateCommand(conversation, contacts);
        d.d.a.l.c<ContactsView> viewCommands = a;
        viewCommands.a(command).a(viewCommands.a_4, command);
        Set<ContactsView> views = b;
        if (views != null && !views.isEmpty()) {
            for (ContactsView view : b) {
                view.update(conversation, contacts);
            }
            d.d.a.l.c<ContactsView> afterCommands = a;
            afterCommands.a(command).b(afterCommands.a_4, command);
        }
    }

    @Override
    public void showAddUserProgress(boolean progress) {
        ShowAddUserProgressCommand command = new ShowAddUserProgressCommand(progress);
        d.d.a.l.c<ContactsView> viewCommands = a;
        viewCommands.a(command).a(viewCommands.a_4, command);
        Set<ContactsView> views = b;
        if (views != null && !views.isEmpty()) {
            for (ContactsView view : b) {
                view.showAddUserProgress(progress);
            }
            d.d.a.l.c<ContactsView> afterCommands = a;
            afterCommands.a(command).b(afterCommands.a_4, command);
        }
    }

    @Override
    public void showError(Throwable error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        d.d.a.l.c<ContactsView> viewCommands = a;
        viewCommands.a(command).a(viewCommands.a_4, command);
        Set<ContactsView> views = b;
        if (views != null && !views.isEmpty()) {
            for (ContactsView view : b) {
                view.showError(error);
            }
            d.d.a.l.c<ContactsView> afterCommands = a;
            afterCommands.a(command).b(afterCommands.a_4, command);
        }
    }

    /**
     * Keeps the error and replays showError on the view passed to a; unlike the other two
     * commands, it passes d.d.a.l.d.b.class to the superclass.
     */
    public class ShowErrorCommand extends d.d.a.l.b {
        public final Throwable error;

        public ShowErrorCommand(Throwable error) {
            super("showError", d.d.a.l.d.b.class);
            this.error = error;
        }

        @Override
        public void a(d.d.a.f f) {
            ((ContactsView) f).showError(error);
        }
    }

    public class ShowAddUserProgressCommand extends d.d.a.l.b {
        public final boolean progress;

        public ShowAddUserProgressCommand(boolean progress) {
            super("showAddUserProgress", d.d.a.l.d.a.class);
            this.progress = progress;
        }

        @Override
        public void a(d.d.a.f f) {
            ((ContactsView) f).showAddUserProgress(progress);
        }
    }

    /**
     * Holds the given conversation and contacts list by reference, not as copies, and replays
     * update with them.
     */
    public class UpdateCommand extends d.d.a.l.b {
        public final Conversation conversation;
        public final List<Contact> contacts;

        public UpdateCommand(Conversation conversation, List<Contact> contacts) {
            super("update", d.d.a.l.d.a.class);
            this.conversation = conversation;
            this.contacts = contacts;
        }

        @Override
        public void a(d.d.a.f f) {
            ((ContactsView) f).update(conversation, contacts);
        }
    }
}
