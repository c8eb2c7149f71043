/*
 * Executor task that applies the mute flag to the call's LocalMediaManager, so the change runs on
 * the call executor.
 */
package app.call;

public final class SetMutedTask implements Runnable
{
	public final PeerCall owner;
	public final boolean muted;

	public SetMutedTask(PeerCall owner, boolean muted) {
		this.owner = owner;
		this.muted = muted;
	}

	@Override
	public void run() {
		PeerCall instance = owner;
		instance.mediaTracks.setMuted(muted);
	}
}
