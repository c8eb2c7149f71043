package app.call;

/**
 * Runs the call's held remote description or update request once it is stable again.
 */
public final class StateNotifyTask implements Runnable
{
	public final PeerCall.SdpHandler owner;

	public StateNotifyTask(PeerCall.SdpHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		PeerCall instance = owner.owner;
		instance.sessionDescriptions.flushPending(instance);
	}
}
