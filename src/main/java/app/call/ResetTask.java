/*
 * Executor task that calls PeerCall.sendGatheredDescription for the observer's call.
 */
package app.call;

public final class ResetTask implements Runnable
{
	public final PeerCall.PeerObserver owner;

	public ResetTask(PeerCall.PeerObserver owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		PeerCall.sendGatheredDescription(owner.owner);
	}
}
