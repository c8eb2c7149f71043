/*
 * Supplies one shared no-op RxJava Action through INSTANCE, since the constructor is private.
 */
package app.contacts.select;

/** Rx action that does nothing. */
public final class EmptyRxAction implements io.reactivex.functions.Action {
    public static final EmptyRxAction INSTANCE = new EmptyRxAction();

    private EmptyRxAction() {
    }

    @Override
    public final void run() {
    }
}
