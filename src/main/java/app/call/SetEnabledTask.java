/*
 * Executor task that writes the enabled value into the started flag of the call's statsMonitor.
 */
package app.call;

public final class SetEnabledTask implements Runnable
{
	public final PeerCall owner;
	public final boolean enabled;

	public SetEnabledTask(PeerCall owner, boolean enabled) {
		this.owner = owner;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		PeerCall instance = owner;
		instance.statsMonitor.started = enabled;
	}
}
