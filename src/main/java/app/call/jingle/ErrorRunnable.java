/*
 * Carries a session id and an error text into CallManager.onHangupReceived when run, so the
 * hang-up can be posted to CallManager's handler.
 */
package app.call.jingle;

import app.presence.CallManager;

public final class ErrorRunnable implements Runnable {
    private final String sessionId;
    private final String errorText;

    public ErrorRunnable(String sessionId, String errorText) {
        this.sessionId = sessionId;
        this.errorText = errorText;
    }

    @Override
    public final void run() {
        CallManager.INSTANCE.onHangupReceived(this.sessionId, this.errorText);
    }
}
