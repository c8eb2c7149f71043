package app.call;

import ch.tordevia.securium.sdk.voip.WebRtcException;

/**
 * Rolls the call back to the idle state and closes it,
 * or reports a failure for a wrong state or session
 */
public final class RollbackCallTask implements Runnable {
    public final PeerCall call;
    public final String sessionId;

    public RollbackCallTask(final PeerCall call, final String sessionId) {
        this.call = call;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        final PeerCall call = this.call;
        final String sessionId = this.sessionId;

        // The call is closed only after the transition to IDLE succeeds.
        switch (call.transitionState(PeerCall.CallState.IDLE, sessionId)) {
            case SUCCESS:
                call.close();
                break;
            // Both failures go to updateFailures with one message, which names the state but not
            // the session.
            case WRONG_SESSION:
            case WRONG_STATE:
                call.updateFailures.onNext(
                        new WebRtcException(
                                sessionId, "Failed to rollback: called from wrong state " + call.getState() + " or for wrong session")
                );
                break;
        }
    }
}
