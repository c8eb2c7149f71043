/*
 * Executor task that calls PeerCall.sendGatheredDescription for the SDP handler's call.
 */
package app.call;

public final class RestartTask implements Runnable
{
	public final PeerCall.SdpHandler owner;

	public RestartTask(PeerCall.SdpHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		PeerCall.sendGatheredDescription(owner.owner);
	}
}
