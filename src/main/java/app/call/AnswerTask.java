package app.call;

import ch.tordevia.securium.sdk.voip.WebRtcException;

import org.webrtc.IceCandidate;

/**
 * Answers an incoming call: moves the idle call to creating an answer, builds the connection and
 * applies the caller's offer; the answer observer then creates the answer. Reports a failure for
 * a wrong state or session.
 */
public final class AnswerTask implements Runnable {
    public final PeerCall call;
    public final String sessionId;
    public final SessionState offer;

    public AnswerTask(final PeerCall call, final String sessionId, final SessionState offer) {
        this.call = call;
        this.sessionId = sessionId;
        this.offer = offer;
    }

    @Override
    public void run() {
        final PeerCall call = this.call;
        final String sessionId = this.sessionId;

        // Only SUCCESS builds or touches the peer connection; the failure cases only report the
        // problem.
        switch (call.transitionState(PeerCall.CallState.CREATING_ANSWER, sessionId)) {
            case WRONG_STATE:
                call.createFailures.onNext(new WebRtcException(
                        sessionId, "Failed to answer call: called from wrong state " + call.getState()));
                break;
            case WRONG_SESSION:
                call.updateFailures.onNext(new WebRtcException(
                        sessionId, "Failed to answer call: called from wrong session: " + call.getSessionId()));
                break;
            case SUCCESS:
                // This side answers, so a later renegotiation asks the peer for an offer instead
                // of sending one.
                call.isInitiator = false;
                synchronized (call.configLock) {
                    call.mediaFlags = 14;
                }
                // The connection must exist before the remote description is set on it below.
                call.createPeerConnection();

                // rewritten like every other description, so both sides prefer iSAC
                offer.description = call.sdpTransformer.preferIsac(offer.description);
                call.peerConnection.setRemoteDescription(call.answerObserver, offer.description);
                // Candidates are added after the remote description, since a peer connection
                // accepts no candidates before one is set.
                if (offer.candidates != null) {
                    for (IceCandidate candidate : offer.candidates) {
                        call.peerConnection.addIceCandidate(candidate);
                    }
                }
                call.pendingDescriptions.setRemoteDescription(offer);
                break;
        }
    }
}
