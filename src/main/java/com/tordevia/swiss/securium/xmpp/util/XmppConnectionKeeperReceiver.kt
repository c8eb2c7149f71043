package com.tordevia.swiss.securium.xmpp.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.presence.AccountManager2 as SecuriumAccountManager
import app.xmpp.net.XmppConnectionKeeper
import app.xmpp.service.ChatServiceRegistry as XmppServiceManager
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService
import m.a0.l_2

/**
 * Starts the xmpp service for the current account when a broadcast arrives.
 */
class XmppConnectionKeeperReceiver : BroadcastReceiver() {

    private val logTag = "XmppConnectionKeeper"

    override fun onReceive(context: Context?, intent: Intent?) {
        // A retry's wake-up took the half-hourly alarm's place (the keeper's one PendingIntent): it is set again.
        context?.let { XmppConnectionKeeper().scheduleRepeating(it) }
        val account = SecuriumAccountManager.getInstance().currentAccount
        // The service is started only when the account is not already handled by the service
        // manager.
        if (l_2.l() && account != null && !XmppServiceManager.instance.checkAccount(account)) {
            if (context != null) startService(context)
        }
    }

    private fun startService(context: Context) {
        try {
            // The application context is used so the intent does not hold the receiver's
            // short-lived context.
            context.startService(Intent(context.applicationContext, XmppConnectionService::class.java))
        } catch (ise: IllegalStateException) {
            // the service may not be started while the app is in the background; the failure is ignored
        }
    }
}
