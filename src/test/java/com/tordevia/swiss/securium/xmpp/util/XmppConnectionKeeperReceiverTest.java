/*
 * Checks the keep-alive cycle of XmppConnectionService when there is no push. The app's start
 * leaves a repeating half-hour alarm; a server restart drops the connection, and the pending alarm
 * then becomes a one-shot wake-up. Firing it starts the service, whose start command brings a new
 * connection ONLINE and sets the half-hour alarm again. A fresh prosody is made before each test,
 * and stop destroys the service before stopping the server.
 */
package com.tordevia.swiss.securium.xmpp.util;

import static com.tordevia.swiss.securium.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tordevia.swiss.securium.TestApp;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.TestProsody;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The keeper's alarm (no push here, so the app keeps its connection itself) brings a dropped connection back. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XmppConnectionKeeperReceiverTest {
    /**
     * Made anew before each test, unlike the class-wide server of XmppConnectionTest.
     */
    private TestProsody prosody;
    private ServiceController<XmppConnectionService> controller;

    @Before
    public void startProsody() throws Exception {
        prosody = new TestProsody("prosody-keeper");
    }

    @After
    public void stop() throws Exception {
        // Null when the test failed before TestApp.startService returned.
        if (controller != null) {
            controller.destroy();
        }
        prosody.stop();
    }

    @Test
    public void theAlarmRestartsADroppedConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the app's start set the half-hourly keep-alive
        assertEquals(30 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        Account alice = TestApp.logIn(prosody, "alice");
        controller = TestApp.startService(alice);
        XmppConnectionService service = controller.get();
        XmppConnection first = service.connectionManager.findConnection(alice);

        // waitFor needs the state to leave both ONLINE and CONNECTING, so a reconnect attempt
        // still in progress does not count as dropped.
        prosody.restart();
        waitFor(() -> first.getState() != XmppConnection.ConnectionState.ONLINE
                && first.getState() != XmppConnection.ConnectionState.CONNECTING);
        shadowOf(app).clearStartedServices();
        // the retry's wake-up, in place of the keep-alive
        ShadowAlarmManager.ScheduledAlarm wakeup = alarms.peekNextScheduledAlarm();
        // An interval of 0 marks a one-shot alarm, telling it apart from the 30-minute repeating
        // one.
        assertEquals(0, wakeup.getIntervalMs());
        alarms.fireAlarm(wakeup);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(XmppConnectionService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so it is delivered here to the existing
        // service instance by hand.
        controller.withIntent(started).startCommand(0, 1);

        waitFor(() -> service.getConnectionStatus(alice.accountId) == XmppConnection.ConnectionState.ONLINE);
        // A new connection object replaces the dropped one rather than the old one coming back.
        assertNotSame(first, service.connectionManager.findConnection(alice));
        // and the half-hourly keep-alive is set again for the next drop
        assertEquals(30 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
