/*
 * Executor task behind CallController.setPaused. enabled carries the paused value, so true pauses
 * all media and false resumes it.
 */
package app.call;

public final class ToggleMediaTask implements Runnable
{
	public final PeerCall owner;
	public final boolean enabled;

	public ToggleMediaTask(PeerCall owner, boolean enabled) {
		this.owner = owner;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		PeerCall instance = owner;
		if (enabled)
			instance.mediaTracks.pause();
		else {
			// Audio and video come back only if the call's current media flags request them.
			int flags = instance.getMediaFlags();
			// flag 4 enables audio, flag 16 enables video
			instance.mediaTracks.resume(instance.factory, PeerCall.hasFlag(flags, 4),
			                            PeerCall.hasFlag(flags, 16));
		}
	}
}
