/*
 * Shared RxJava Action singleton whose run does nothing at all.
 */
package app.xmpp.service;

import io.reactivex.functions.Action;

public final class NoOpAction implements Action {
    public static final NoOpAction INSTANCE = new NoOpAction();

    private NoOpAction() {
    }

    @Override
    public final void run() {
    }
}
