/*
 * Carries a session id and reason text into CallManager.onHangupReceived when run, so a remote
 * hang-up can be posted.
 */
package app.call.jingle;

import app.presence.CallManager;

public final class TerminateRunnable implements Runnable {
    private final String sessionId;
    private final String reason;

    public TerminateRunnable(String sessionId, String reason) {
        this.sessionId = sessionId;
        this.reason = reason;
    }

    @Override
    public final void run() {
        CallManager.INSTANCE.onHangupReceived(this.sessionId, this.reason);
    }
}
