/*
 * Asks the call to move into ACCEPTING_UPDATED_ANSWER for the given session, and only on SUCCESS
 * touches the peer connection. There it applies the rewritten remote description through
 * answerObserver, adds any candidates bundled with the answer, and then records the answer with
 * pendingDescriptions.
 */
package app.call;

import ch.tordevia.securium.sdk.voip.WebRtcException;

import org.webrtc.IceCandidate;

/**
 * Applies the answer to an updated offer that this side sent; once it is set the call is stable
 * again. Reports a failure for a wrong state or session.
 */
public final class UpdatedAnswerTask implements Runnable {
    public final PeerCall call;
    public final String sessionId;
    public final SessionState answer;

    public UpdatedAnswerTask(final PeerCall call, final String sessionId, final SessionState answer) {
        this.call = call;
        this.sessionId = sessionId;
        this.answer = answer;
    }

    @Override
    public void run() {
        final PeerCall call = this.call;
        final String sessionId = this.sessionId;

        switch (call.transitionState(PeerCall.CallState.ACCEPTING_UPDATED_ANSWER, sessionId)) {
            // Both refusals, wrong state and wrong session, go to updateFailures, whereas
            // AnswerTask reports a wrong state on createFailures.
            case WRONG_STATE:
                call.updateFailures.onNext(new WebRtcException(
                        sessionId, "Failed to accept updated answer: called from wrong state " + call.getState()));
                break;
            case WRONG_SESSION:
                call.updateFailures.onNext(new WebRtcException(
                        sessionId, "Failed to accept updated answer: called from wrong session: " + call.getSessionId()));
                break;
            case SUCCESS:
                // The field itself is overwritten, so the preferIsac text is both the one applied
                // here and the one stored in pendingDescriptions below.
                answer.description = call.sdpTransformer.preferIsac(answer.description);
                call.peerConnection.setRemoteDescription(call.answerObserver, answer.description);
                // An answer whose candidates are null applies just the description.
                if (answer.candidates != null) {
                    for (IceCandidate candidate : answer.candidates) {
                        call.peerConnection.addIceCandidate(candidate);
                    }
                }
                call.pendingDescriptions.setRemoteDescription(answer);
                break;
        }
    }
}
