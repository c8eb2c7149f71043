/*
 * Runs on mainHandler's thread for CallController.postMessage and forwards the message to the call
 * executor as a RollbackCallTask.
 */
package app.call;

public final class StringPostTask implements Runnable
{
	public final CallController session;
	public final String message;

	public StringPostTask(CallController session, String message) {
		this.session = session;
		this.message = message;
	}

	@Override
	public void run() {
		PeerCall peerCall = session.controller;
		peerCall.executor.execute(new RollbackCallTask(peerCall, message));
	}
}
