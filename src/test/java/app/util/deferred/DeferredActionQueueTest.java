/*
 * Checks that DeferredActionQueue holds its pending actions until it is both resumed and visible.
 * It then runs them in the order they were added and empties the list, and whichever flag is set
 * second triggers the run.
 */
package app.util.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeferredActionQueueTest {

    @Test
    public void actionsWaitForResumedAndVisibleThenRunInOrder() {
        List<String> ran = new ArrayList<>();
        DeferredActionQueue queue = new DeferredActionQueue();
        queue.pending.add(() -> ran.add("first"));
        queue.pending.add(() -> ran.add("second"));
        queue.setResumed(true);
        // Being resumed alone is not enough to run anything.
        assertEquals(0, ran.size());
        queue.setVisible(true);
        assertEquals(Arrays.asList("first", "second"), ran);
        assertEquals(0, queue.pending.size());
    }

    @Test
    public void throwingActionStaysQueued() {
        DeferredActionQueue queue = new DeferredActionQueue();
        Action failing = () -> {
            throw new IllegalStateException("not yet");
        };
        queue.pending.add(failing);
        queue.setVisible(true);
        try {
            // Setting the second flag runs the action, and its exception propagates out of
            // setResumed. The failing action stays in pending and is not dropped.
            queue.setResumed(true);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(Arrays.asList(failing), queue.pending);
        }
    }
}
