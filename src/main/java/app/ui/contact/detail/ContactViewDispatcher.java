/*
 * Implements ContactView by passing each call to every view in the set `b` and wrapping it in a
 * command. Each method creates its command and passes it to `this.a.a(command).a(this.a.a_4,
 * command)`. When the set is non-null and non-empty it forwards the call to the views, and only
 * then makes the matching `.b(...)` call. The nested commands keep the call's arguments and repeat
 * the call in `a(f)` on the view they are given.
 */
package app.ui.contact.detail;

import d.d.a.f;

import java.util.Iterator;
import java.util.Set;

public class ContactViewDispatcher extends d.d.a.l.a<ContactView> implements ContactView {
    public ContactViewDispatcher() {
    }

    @Override
    public void showError(Throwable error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        this.a.a(command).a(this.a.a_4, command);
        Set<ContactView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                ContactView view = (ContactView) iterator.next();
                view.showError(error);
            }
            // This is skipped along with the loop when no view is attached, so for an empty set
            // only the first call on `this.a` happens.
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    @Override
    public void close() {
        CloseCommand command = new CloseCommand();
        this.a.a(command).a(this.a.a_4, command);
        Set<ContactView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                ContactView view = (ContactView) iterator.next();
                view.close();
            }
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    @Override
    public void blockUi(boolean blocked) {
        BlockUiCommand command = new BlockUiCommand(blocked);
        this.a.a(command).a(this.a.a_4, command);
        Set<ContactView> currentState = this.b;
        if (currentState != null && !currentState.isEmpty()) {
            Iterator iterator = currentState.iterator();
            while (iterator.hasNext()) {
                ContactView view = (ContactView) iterator.next();
                view.blockUi(blocked);
            }
            this.a.a(command).b(this.a.a_4, command);
        }

    }

    /**
     * The close and error commands pass `d.d.a.l.d.b.class` to the base constructor, while the
     * block command passes `d.d.a.l.d.a.class`.
     */
    public class CloseCommand extends d.d.a.l.b {
        public CloseCommand() {
            super("close", d.d.a.l.d.b.class);
        }

        @Override
        public void a(f mvpView) {
            ((ContactView) mvpView).close();
        }
    }

    public class ShowErrorCommand extends d.d.a.l.b {
        public final Throwable error;

        public ShowErrorCommand(Throwable error) {
            super("showError", d.d.a.l.d.b.class);
            this.error = error;
        }

        @Override
        public void a(f mvpView) {
            ((ContactView) mvpView).showError(this.error);
        }
    }

    public class BlockUiCommand extends d.d.a.l.b {
        /**
         * The flag is kept as given, so replaying the command repeats the same blocked or
         * unblocked state.
         */
        public final boolean blocked;

        public BlockUiCommand(boolean blocked) {
            super("blockUi", d.d.a.l.d.a.class);
            this.blocked = blocked;
        }

        @Override
        public void a(f mvpView) {
            ((ContactView) mvpView).blockUi(this.blocked);
        }
    }
}
