package app.call;

import ch.tordevia.securium.sdk.voip.WebRtcException;

/**
 * Moves the call to the stable state after a call confirmation,
 * or reports a failure for a wrong state or session
 */
public final class ConfirmCallTask implements Runnable {
    public final PeerCall call;
    public final String sessionId;

    public ConfirmCallTask(final PeerCall call,
                           final String sessionId) {
        this.call = call;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        final PeerCall call = this.call;
        final String sessionId = this.sessionId;
        PeerCall.CallState expectedState = PeerCall.CallState.STABLE;

        switch (call.transitionState(expectedState, sessionId)) {
            case WRONG_SESSION:
                // wrong session id
                call.updateFailures.onNext(new WebRtcException(
                        sessionId, "Failed to receive call confirmation: called from wrong session: " + call.getSessionId()));
                break;
            case WRONG_STATE:
                // wrong state: a failure while answering goes to the create failures
                PeerCall.CallState state = call.getState();
                if (state == PeerCall.CallState.ACCEPTING_ANSWER ||
                        state == PeerCall.CallState.SENDING_ANSWER) {
                    call.createFailures.onNext(new WebRtcException(
                            sessionId, "Failed to receive call confirmation: called from wrong state " + call.getState()));
                } else {
                    call.updateFailures.onNext(new WebRtcException(
                            sessionId, "Failed to receive call confirmation: called from wrong state " + call.getState()));
                }
                break;
            case SUCCESS:
                call.pendingDescriptions.clear();
                call.sessionDescriptions.flushPending(call);
                break;
        }
    }
}
