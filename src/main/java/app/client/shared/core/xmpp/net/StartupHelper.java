package app.client.shared.core.xmpp.net;

import android.app.Application;
import android.content.Intent;

import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.xmpp.net.XmppConnectionKeeper;

/**
 * Without Play services there is no push: the app keeps its XMPP connection itself, so the
 * connection service is started when the application starts.
 */
public class StartupHelper {

    /**
     * False when the system refused the start.
     */
    public boolean started;

    public void start(Application application) {
        // Scheduled before the start attempt, so a refused start still leaves the repeating
        // schedule.
        new XmppConnectionKeeper().scheduleRepeating(application);
        try {
            application.startService(new Intent(application, XmppConnectionService.class));
            started = true;
        } catch (IllegalStateException | SecurityException e) {
            // the service may not be started from the background; the receivers start it later
            started = false;
        }
    }
}
