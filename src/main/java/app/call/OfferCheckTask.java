/*
 * Executor task that re-reads the call state when it runs. It sends the description asynchronously
 * only if the call is still creating an offer or an answer.
 */
package app.call;

public final class OfferCheckTask implements Runnable
{
	public final PeerCall.PeerObserver owner;

	public OfferCheckTask(PeerCall.PeerObserver owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		PeerCall.PeerObserver observer = owner;

		PeerCall.CallState callState = observer.owner.getState();
		if (callState == PeerCall.CallState.CREATING_OFFER || callState == PeerCall.CallState.CREATING_ANSWER)
			PeerCall.sendDescriptionAsync(observer.owner, true);
	}
}
