/*
 * Receives WebRTC stats reports and republishes each batch on statsSubject. It flips
 * receivingSubject to true once an ssrc report shows packetsReceived above zero. StatsPollTask is
 * the timer job that queues a StatsTask on the call executor; it stops queuing once media is
 * received unless forced.
 */
package app.call;

import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

import io.reactivex.subjects.BehaviorSubject;

public class StatsCollector implements StatsObserver
{
	public BehaviorSubject<StatsReport[]> statsSubject;
	public BehaviorSubject<Boolean> receivingSubject;
	public Timer timer;
	public PeerCall owner;
	public boolean started;
	public boolean receiving;

	public StatsCollector() {
		statsSubject = BehaviorSubject.create();
		receivingSubject = BehaviorSubject.createDefault(false);
	}

	public final void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onComplete(StatsReport[] statsReports) {
		// The scan runs only until receiving is set, and a value that is not an integer is
		// skipped. Example: an ssrc report with packetsReceived "12" sets receiving and ends both
		// loops.
		if (statsReports != null && !receiving) {
			bail:
			for (int i = 0; i < statsReports.length; i++) {
				if (statsReports[i].type == null || !statsReports[i].type.equals("ssrc"))
					continue;

				if (statsReports[i].values != null)
					for (int j = 0; j < statsReports[i].values.length; j++) {
						if (!"packetsReceived".equals(statsReports[i].values[j].name))
							continue;

						String value = statsReports[i].values[j].value;

						try {
							if (Integer.parseInt(value) > 0 && !receiving) {
								receiving = true;
								receivingSubject.onNext(true);

								break bail;
							}
						}
						catch (NumberFormatException ex) { }
					}
			}
		}
		// Every batch is published, even a null one.
		statsSubject.onNext(statsReports);
	}

	public class StatsPollTask extends TimerTask
	{
		public boolean force;
		public PeerCall owner;

		public StatsPollTask(PeerCall owner, boolean force) {
			this.owner = owner;
			this.force = force;
		}

		@Override
		public void run() {
			if (owner == null)
				return;

			if (!force && receiving)
				return;

			owner.executor.execute(new StatsTask(owner, StatsCollector.this));
		}
	}
}
