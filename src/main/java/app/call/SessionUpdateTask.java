package app.call;

/**
 * Renegotiates the given session with an ICE restart (flag 1) on the call's executor: the
 * initiator sends an updated offer, the answerer queues the request and asks the peer for one.
 */
public final class SessionUpdateTask implements Runnable {
    public final PeerCall call;
    public final String sessionId;

    public SessionUpdateTask(PeerCall call, String sessionId) {
        this.call = call;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        // The session id was fixed when the task was made; it is not read from the call when the
        // task runs.
        PeerCall.performUpdateCall(call, sessionId, 1, 0);
    }
}
