/*
 * Acts as a ProfileView that fans each call out to every attached view. Each method wraps its
 * argument in a command and passes it to a.a(command).a(a.a_4, command). It then calls the same
 * method on each view in b, and finally passes the command to a.a(command).b(a.a_4, command).
 * UpdateCommand and ShowErrorCommand keep the argument and replay it on a view through
 * a(ProfileView).
 */
package app.profile;

import chat.message.model.ChatConversation;

public class ProfileViewState extends d.d.a.l.a<ProfileView> implements ProfileView {

    @Override
    public void update(ChatConversation state) {
        UpdateCommand command = new UpdateCommand(state);
        a.a(command).a(a.a_4, command);

        // With no views attached, the command has gone through the first call but returns before
        // the second one.
        if (b == null || b.isEmpty()) {
            return;
        }
        for (ProfileView view : b) {
            view.update(state);
        }

        a.a(command).b(a.a_4, command);
    }

    @Override
    public void showError(Throwable throwable) {

        ShowErrorCommand command = new ShowErrorCommand(throwable);
        a.a(command).a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }
        for (ProfileView view : b) {
            view.showError(throwable);
        }

        a.a(command).b(a.a_4, command);
    }

    public class UpdateCommand extends d.d.a.l.b<ProfileView> {

        public final ChatConversation state;

        public UpdateCommand(ChatConversation state) {
            // The base constructor gets the view method's name and a class from d.d.a.l.d: update
            // uses d.d.a.l.d.a and showError, below, uses d.d.a.l.d.b.
            super("update", d.d.a.l.d.a.class);
            this.state = state;
        }

        @Override
        public void a(ProfileView view) {
            view.update(state);
        }
    }

    public class ShowErrorCommand extends d.d.a.l.b<ProfileView> {

        public final Throwable throwable;

        public ShowErrorCommand(Throwable throwable) {
            super("showError", d.d.a.l.d.b.class);
            this.throwable = throwable;
        }

        @Override
        public void a(ProfileView view) {
            view.showError(throwable);
        }
    }
}
