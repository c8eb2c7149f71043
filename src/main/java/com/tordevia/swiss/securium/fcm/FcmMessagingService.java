/*
 * Hands every incoming push message, with this service as its context, to a single
 * PushMessageHandler created with the service.
 */
package com.tordevia.swiss.securium.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.push.PushMessageHandler;

public class FcmMessagingService extends FirebaseMessagingService {

    public PushMessageHandler handler = new PushMessageHandler();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handler.onMessageReceived(this, message);
    }
}
