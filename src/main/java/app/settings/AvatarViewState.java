/*
 * Acts as an AvatarView that records and forwards every call. Each of the four methods wraps its
 * arguments in a command and passes it to a.a(command).a(a.a_4, command). It then calls the same
 * method on each view in b, and finally passes the command to a.a(command).b(a.a_4, command). When
 * b is null or empty, the method returns after the first call. Each command keeps its arguments in
 * final fields and replays them on a view through a(AvatarView).
 */
package app.settings;

import android.net.Uri;

import com.tordevia.swiss.securium.model.room.Account;

public class AvatarViewState extends d.d.a.l.a<AvatarView> implements AvatarView {

    @Override
    public void showAvatarUploaded(Account account, Uri uri) {
        AvatarUploadedCommand command = new AvatarUploadedCommand(account, uri);
        a.a(command).a(a.a_4, command);

        // With no views attached, the command has already gone through the first call but never
        // reaches the second.
        if (b == null || b.isEmpty()) {
            return;
        }
        for (AvatarView view : b) {
            view.showAvatarUploaded(account, uri);
        }

        a.a(command).b(a.a_4, command);
    }

    @Override
    public void update(Account state) {
        // The account is captured in the command, so replaying it later calls update with the same
        // object.
        AccountUpdateCommand command = new AccountUpdateCommand(state);
        a.a(command).a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }
        for (AvatarView view : b) {
            view.update(state);
        }

        a.a(command).b(a.a_4, command);
    }

    @Override
    public void showAvatarProgress(boolean inProgress) {

        // Replaying repeats the value the command was built with; for example, a command built
        // with false calls showAvatarProgress(false).
        InProgressCommand command = new InProgressCommand(inProgress);
        a.a(command).a(a.a_4, command);

        if (b == null || b.isEmpty()) {
            return;
        }
        for (AvatarView view : b) {
            view.showAvatarProgress(inProgress);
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
        for (AvatarView view : b) {
            view.showError(throwable);
        }

        a.a(command).b(a.a_4, command);
    }

    public class AccountUpdateCommand extends d.d.a.l.b<AvatarView> {

        public final Account account;

        public AccountUpdateCommand(Account account) {
            // update and showAvatarProgress pass d.d.a.l.d.a to the base constructor, while
            // showAvatarUploaded and showError pass d.d.a.l.d.b.
            super("update", d.d.a.l.d.a.class);
            this.account = account;
        }

        @Override
        public void a(AvatarView view) {
            view.update(account);
        }
    }

    public class InProgressCommand extends d.d.a.l.b<AvatarView> {

        public final boolean inProgress;

        public InProgressCommand(boolean inProgress) {
            // The first argument is the view method's name, showAvatarProgress, which matches the
            // call made in a(AvatarView).
            super("showAvatarProgress", d.d.a.l.d.a.class);
            this.inProgress = inProgress;
        }

        @Override
        public void a(AvatarView view) {
            view.showAvatarProgress(inProgress);
        }
    }

    public class AvatarUploadedCommand extends d.d.a.l.b<AvatarView> {

        public final Account account;
        public final Uri uri;

        public AvatarUploadedCommand(Account account, Uri uri) {
            // Both the account and the Uri are kept, so a replayed call passes the pair unchanged.
            super("showAvatarUploaded", d.d.a.l.d.b.class);
            this.account = account;
            this.uri = uri;
        }

        @Override
        public void a(AvatarView view) {
            view.showAvatarUploaded(account, uri);
        }
    }

    public class ShowErrorCommand extends d.d.a.l.b<AvatarView> {

        public final Throwable throwable;

        public ShowErrorCommand(Throwable throwable) {
            // The throwable is kept as is, and a replay shows the same error again.
            super("showError", d.d.a.l.d.b.class);
            this.throwable = throwable;
        }

        @Override
        public void a(AvatarView view) {
            view.showError(throwable);
        }
    }
}
