package app.call;

/**
 * Emits the call itself on its description stream.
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
