/*
 * Shared RxJava Action whose run does nothing, for completions needing no handling.
 */
package app.xmpp.service;

import io.reactivex.functions.Action;

public final class EmptyAction implements Action {
    public static final EmptyAction INSTANCE = new EmptyAction();

    private EmptyAction() {
    }

    @Override
    public final void run() {
    }
}
