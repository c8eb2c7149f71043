package app.call;

/**
 * Asks the call's peer connection for its statistics; the collector receives the reports. Does
 * nothing once the connection is gone.
 */
public final class StatsTask implements Runnable
{
	public final PeerCall owner;
	public final StatsCollector collector;

	public StatsTask(PeerCall owner, StatsCollector collector) {
		this.owner = owner;
		this.collector = collector;
	}

	@Override
	public void run() {
		// Checked when the task runs, since the connection may be cleared after the task was
		// queued.
		if (owner.peerConnection != null)
			owner.peerConnection.getStats(collector, null);
	}
}
