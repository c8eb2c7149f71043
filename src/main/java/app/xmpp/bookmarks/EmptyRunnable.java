/*
 * Supplies one shared no-op Action, used as the completion handler when subscribing above.
 */
package app.xmpp.bookmarks;

import io.reactivex.functions.Action;

public final class EmptyRunnable implements Action {
    public static final EmptyRunnable INSTANCE = new EmptyRunnable();

    private EmptyRunnable() {
    }

    @Override 
    public final void run() {
    }
}
