/*
 * Forwards update and showError to every view in the `Set<AccountUpdateView>` held in `b`, and
 * wraps each call in a command object. Each method builds its command and passes it to
 * `this.a.a(command).a(this.a.a_4, command)`. Only when the set is non-null and non-empty does it
 * then call the same method on each view and end with the matching `.b(...)` call. The nested
 * commands keep the call's arguments so their `a(f)` can repeat the call on a given view.
 */
package app.ui.account.update;

import com.tordevia.swiss.securium.model.room.Account;

import chat.message.model.Contact;

import d.d.a.f;

import java.util.Iterator;
import java.util.Set;

public class AccountUpdatePresenter extends d.d.a.l.a<AccountUpdateView> implements AccountUpdateView {
    public AccountUpdatePresenter() {
    }

    @Override
    public void update(Account account, Contact contact) {
        // The command exists before any view is reached, so the first call on `this.a` gets it
        // even when no view is attached.
        UpdateCommand command = new UpdateCommand(account, contact);
        this.a.a(command).a(this.a.a_4, command);
        Set<AccountUpdateView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                AccountUpdateView view = (AccountUpdateView) iterator.next();
                view.update(account, contact);
            }
           // This call runs only after at least one view got the update; with a null or empty set
           // it is skipped.
           this.a.a(command).b(this.a.a_4, command);
        }
    }

    @Override
    public void showError(Throwable throwable) {
        UpdateErrorCommand command = new UpdateErrorCommand(throwable);
        this.a.a(command).a(this.a.a_4, command);
        Set<AccountUpdateView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                AccountUpdateView view = (AccountUpdateView) iterator.next();
                view.showError(throwable);
            }
           this.a.a(command).b(this.a.a_4, command);
        }
    }

    public class UpdateErrorCommand extends d.d.a.l.b {
        public final Throwable error;

        public UpdateErrorCommand(Throwable error) {
            super("showError", d.d.a.l.d.a.class);
            this.error = error;
        }

        @Override
        public void a(f mvpView) {
            ((AccountUpdateView) mvpView).showError(this.error);
        }
    }

    public class UpdateCommand extends d.d.a.l.b {
        public final Account account;
        /**
         * Holds the Contact under the name `status`; `a(f)` passes it back as update's second
         * argument.
         */
        public final Contact status;

        public UpdateCommand(Account account, Contact status) {
            super("update", d.d.a.l.d.a.class);
            this.account = account;
            this.status = status;
        }

        @Override
        public void a(f mvpView) {
            ((AccountUpdateView) mvpView).update(this.account, this.status);
        }
    }
}
