/*
 * Checks PendingActions, which keeps a requested flag change and a held SessionState for a
 * PeerCall until the call's state allows them. Requests are refused for a freshly built call and
 * merged per bit otherwise. A held state is flushed only when the call is stable. The request is
 * handed over only while the call is creating an updated answer.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PendingActionsTest {
    private final PeerCall call = new PeerCall(RuntimeEnvironment.getApplication(), w.e.x_2.a());
    private final PendingActions actions = new PendingActions();

    @Test
    public void requestsAreRefusedWhenIdleAndMergedPerBitOtherwise() {
        // A freshly built call has not left its initial state, so the request is refused.
        assertFalse(actions.queueRequest(call, "s1", 1, 0));

        call.state = PeerCall.CallState.STABLE;
        // Merging: s1 adds 0101, then s2 removes 0100. The stored request keeps s1's stream id,
        // with added becoming 0001 and removed 0100.
        assertTrue(actions.queueRequest(call, "s1", 0b0101, 0));
        assertTrue(actions.queueRequest(call, "s2", 0, 0b0100));

        assertEquals("s1", actions.pendingRequest.streamId);
        assertEquals(0b0001, actions.pendingRequest.addedFlags);
        assertEquals(0b0100, actions.pendingRequest.removedFlags);
    }

    @Test
    public void heldStateIsFlushedBeforeTheRequestAndOnlyWhenStable() {
        call.state = PeerCall.CallState.CREATING_UPDATED_OFFER;
        SessionState held = new SessionState(PeerCall.CallState.SENDING_UPDATED_OFFER, "s1", null, null);
        assertTrue(actions.holdState(call, held));
        actions.queueRequest(call, "s1", 16, 0);
        // The call is not yet stable, so nothing is flushed and the held state stays.
        assertFalse(actions.flushPending(call));
        assertSame(held, actions.pendingState);

        call.state = PeerCall.CallState.STABLE;
        // a held state without a description is dropped with a false result, the request stays
        assertFalse(actions.flushPending(call));
        assertNull(actions.pendingState);
        assertEquals(16, actions.pendingRequest.addedFlags);
    }

    @Test
    public void requestIsHandedOverOnlyWhileCreatingAnUpdatedAnswer() {
        call.state = PeerCall.CallState.STABLE;
        actions.queueRequest(call, "s1", 16, 0);
        // STABLE is not the state for handing over, so null comes back and the request stays
        // queued.
        assertNull(actions.takePendingRequest(call));

        call.state = PeerCall.CallState.CREATING_UPDATED_ANSWER;
        assertEquals(16, actions.takePendingRequest(call).addedFlags);
        assertNull(actions.pendingRequest);
    }
}
