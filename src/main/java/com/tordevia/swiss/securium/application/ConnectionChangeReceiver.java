/*
 * Starts XmppConnectionService when a connectivity broadcast reports a network that is connected
 * or connecting. The checks return early in order: a null intent, a closed database, missing
 * network info, an available network going down, a network not yet connecting, and an inactive
 * session after the user was disconnected for being offline.
 */
package com.tordevia.swiss.securium.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.settings2.SettingsHolder;
import app.session.SessionStatus;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent broadcastIntent) {

        if (broadcastIntent == null)
            return;

        // The database state is read from the SessionTracker that SecuriumApplication owns, so
        // this broadcast depends on that instance already being set.
        if (!SecuriumApplication.instance.appState.isDbOpen())
            return;

        NetworkInfo networkInfo = broadcastIntent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo == null) {
            return;
        }

        // Skip an available network that is disconnecting or already disconnected
        if (!(!networkInfo.isAvailable() || networkInfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED && networkInfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTING)) {
            return;
        }

        if (!networkInfo.isConnectedOrConnecting()) {
            return;
        }

        final Intent serviceIntent = new Intent(context.getApplicationContext(), XmppConnectionService.class);

        if (SecuriumApplication.instance.appState.getState() == SessionStatus.INACTIVE && SettingsHolder.getInstance(context).prefs.getBoolean("DISCONNECTED_AFTER_BEING_OFFLINE", false))
            return;

        // startService throws IllegalStateException when the system refuses to start a service
        // from the background; the connectivity change is then dropped.
        try {
            context.startService(serviceIntent);
        } catch (IllegalStateException ignore) {}
    }
}
