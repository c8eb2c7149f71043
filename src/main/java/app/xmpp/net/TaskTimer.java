package app.xmpp.net;

import app.xmpp.service.XmppConnectionManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is a universal XMPP task timer class with a listener.
 *
 */
public class TaskTimer {

	public Timer timer;

	public class ListenerTask extends TimerTask {

		// Task executor
		public TaskListener listener;

		// Constructor
		public ListenerTask(TaskListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			// The listener is cast to XmppConnectionManager, so any other TaskListener throws
			// ClassCastException here.
			if(listener != null) {
			((XmppConnectionManager) listener).shutdown();
			}
		}
	}
    
    /**
     * Basic callback interface
     */
    public interface TaskListener {}

	/**
	 * The timer is cancelled and cleared, so a second call does nothing.
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** The one-shot expiry of the manager's ping timer: it shuts the manager's connection down. */
	public class ExpiryTask extends ListenerTask {
		public ExpiryTask(TaskListener listener) {
			super(listener);
		}
	}
}
