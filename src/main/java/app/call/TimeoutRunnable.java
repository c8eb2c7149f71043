package app.call;

/**
 * Runs the session timeout. It only sends if the timer it belongs to has not been cancelled or
 * replaced.
 */
public final class TimeoutRunnable implements Runnable {
    public final ConnectionTimerTask task;

    public TimeoutRunnable(ConnectionTimerTask owner) {
        task = owner;
    }

    @Override
    public void run() {
        PeerCall.SessionTimer session = task.owner;
        PeerCall peerCall = session.getPeerCall();
        // only the timer that is still current may force sending
        if (peerCall.timeout == session) {
            // Forces sending even though ICE gathering is not complete.
            PeerCall.sendDescriptionAsync(peerCall, true);
        }
    }
}
