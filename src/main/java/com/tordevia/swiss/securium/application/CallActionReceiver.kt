/*
 * Handles the answer and decline actions of a call notification: the VoIP notification is always
 * cancelled first, then an answer accepts the current WebRTC session and a decline ends the call.
 */
package com.tordevia.swiss.securium.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.alerts.NotificationHelper
import app.presence.CallManager
import app.webrtc.WebRtcClient
import m.a0.l_2

class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        NotificationHelper.cancelVoipNotification()

        when (intent?.action) {
            "com.tordevia.swiss.securium.CALL_ANSWER" -> {
                // If sessions holds no value, the elvis branch ends the call with null instead of
                // accepting; any other action only cancels the notification.
                WebRtcClient.getInstance().sessions.value?.apply {
                    CallManager.onOfferAccepted(this)
                    l_2.m()
                } ?: CallManager.onCallEnded(null)
            }
            "com.tordevia.swiss.securium.CALL_DECLINE" -> {
                CallManager.onCallEnded(null)
            }
        }
    }
}
