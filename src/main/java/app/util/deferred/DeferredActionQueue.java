/*
 * Holds actions until both the resumed and visible flags are true. Each setter updates its flag
 * and, once both are set, runs and removes the pending actions in the order they were added.
 */
package app.util.deferred;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeferredActionQueue {

    public boolean resumed = false;
    public boolean visible = false;
    public List<Action> pending = new ArrayList<>();

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        if (this.resumed && this.visible) {
            runPending();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.resumed && this.visible) {
            runPending();
        }
    }

    /**
     * An action is removed only after perform returns, so if one throws, it and every later action
     * stay queued for the next run.
     */
    public final void runPending() {
        Iterator<Action> i = pending.iterator();
        while (i.hasNext()) {
            Action action = i.next();
            action.perform();
            i.remove();
        }
    }
}
