/*
 * Shares one instance through INSTANCE, since the constructor is private, wherever an empty RxJava
 * Action is needed.
 */
package app.ui.main;

import io.reactivex.functions.Action;

/**
 * Action that does nothing.
 */
public final class NoOpAction implements Action {

    public static final NoOpAction INSTANCE = new NoOpAction();

    private NoOpAction() {
    }

    @Override
    public final void run() {

    }
}
