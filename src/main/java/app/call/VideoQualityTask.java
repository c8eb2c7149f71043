package app.call;

/**
 * Changes the capture quality from the call's executor.
 */
public final class VideoQualityTask implements Runnable
{
	public final PeerCall owner;
	public final VideoQuality quality;

	public VideoQualityTask(PeerCall owner, VideoQuality quality) {
		this.owner = owner;
		this.quality = quality;
	}

	@Override
	public void run() {
		// Runs on the call's executor, in order with the call's other media work.
		owner.mediaTracks.setVideoQuality(quality);
	}
}
