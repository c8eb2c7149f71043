package app.xmpp.net;

import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is a universal XMPP ping timer class with a listener.
 *
 */
public class PingTimer {

	public Timer timer;

	// The ping sender
	public class PingTask extends TimerTask {

		// Constructor
		public PingTask() {}
		/** The argument is unused: every tick pings through the registered chat service. */
		public PingTask(Object unused) {}

		// The main execution method
		@Override
		public void run() {
            // When no chat service is registered, the tick is skipped without an error.
            ChatService chatService = ChatServiceRegistry.getListener();

            if (chatService != null)
                chatService.markAllRead();
        }
    }

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
