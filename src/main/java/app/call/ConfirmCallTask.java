package app.call;

import ch.tordevia.securium.sdk.voip.WebRtcException;

/**
 * Moves the call to the stable state after a call confirmation,
 * or reports a failure for a wrong state or session
 */
public final class ConfirmCallTask implements Runnable {
    public final PeerCall call;
    public final String sessionId;

    /**
     * Without an answer, run() takes the confirmation path that moves the call to STABLE.
     */
    public ConfirmCallTask(final PeerCall call,
                           final String sessionId) {
        this.call = call;
        this.sessionId = sessionId;
    }

    /** The caller's answer to our offer, when the call was accepted by the remote party. */
    public SessionState answer;

    /**
     * The initiator's side: the remote party accepted with its answer, which is applied; once it
     * is set, the answer observer moves the call to STABLE.
     */
    public ConfirmCallTask(final PeerCall call, final String sessionId, final SessionState answer) {
        this(call, sessionId);
        this.answer = answer;
    }

    /**
     * Needs a non-null answer. It moves the call to ACCEPTING_ANSWER. A wrong state is reported to
     * createFailures and a wrong session to updateFailures.
     */
    public final void acceptAnswer() {
        switch (call.transitionState(PeerCall.CallState.ACCEPTING_ANSWER, sessionId)) {
            case WRONG_STATE:
                call.createFailures.onNext(new WebRtcException(
                        sessionId, "Failed to accept answer: called from wrong state " + call.getState()));
                break;
            case WRONG_SESSION:
                call.updateFailures.onNext(new WebRtcException(
                        sessionId, "Failed to accept answer: called from wrong session: " + call.getSessionId()));
                break;
            case SUCCESS:
                // This overwrites the answer's own description, so the copy kept in
                // pendingDescriptions is the transformed one.
                answer.description = call.sdpTransformer.preferIsac(answer.description);
                call.peerConnection.setRemoteDescription(call.answerObserver, answer.description);
                // Candidates are added only after the remote description has been handed to the
                // connection. A null list skips them.
                if (answer.candidates != null) {
                    for (org.webrtc.IceCandidate candidate : answer.candidates) {
                        call.peerConnection.addIceCandidate(candidate);
                    }
                }
                // This is kept until a later confirmation succeeds and clears it.
                call.pendingDescriptions.setRemoteDescription(answer);
                break;
        }
    }

    @Override
    public void run() {
        // A task holding an answer only accepts it. Returning here keeps it from also trying the
        // STABLE transition.
        if (answer != null) {
            acceptAnswer();
            return;
        }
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
                // Pending descriptions are cleared before the stored ones are flushed to the call.
                call.pendingDescriptions.clear();
                call.sessionDescriptions.flushPending(call);
                break;
        }
    }
}
