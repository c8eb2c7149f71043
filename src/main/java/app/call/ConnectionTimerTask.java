/*
 * Timer callback that hands the timeout to the call's executor as a TimeoutRunnable instead of
 * running it on the Timer thread.
 */
package app.call;

import java.util.TimerTask;

public class ConnectionTimerTask extends TimerTask
{
	public final PeerCall.SessionTimer owner;

	public ConnectionTimerTask(PeerCall.SessionTimer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.executor.execute(new TimeoutRunnable(this));
	}
}
