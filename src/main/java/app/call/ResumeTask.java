package app.call;

/**
 * Runs on the call's executor right after an outgoing session was started again for a call that
 * is being resumed: with resume set it asks for an updated offer with an ICE restart (flag 1), so
 * the media path is negotiated anew over the new connection.
 */
public final class ResumeTask implements Runnable {
    public final PeerCall call;
    public final boolean resume;

    public ResumeTask(PeerCall call, boolean resume) {
        this.call = call;
        this.resume = resume;
    }

    @Override
    public void run() {
        if (resume) {
            // Uses the session id the call holds when the task runs, not when it was queued.
            PeerCall.performUpdateCall(call, call.getSessionId(), 1, 0);
        }
    }
}
