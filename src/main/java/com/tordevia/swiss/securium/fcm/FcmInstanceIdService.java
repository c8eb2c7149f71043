/*
 * Saves each refreshed push token in the app preferences under FCM_TOKEN, then passes it to the
 * chat service if one is registered.
 */
package com.tordevia.swiss.securium.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.settings2.SettingsHolder;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

public class FcmInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.l().a();
        String logMessage = "Refreshed token: " + refreshedToken;
        // commit() writes synchronously, so the token is already stored before the running service
        // is told about it.
        SettingsHolder.getInstance(this).preferences.edit().putString("FCM_TOKEN", refreshedToken).commit();

        // Hand the new token to the running service, if there is one
        ChatService chatService = ChatServiceRegistry.getService();
        if (chatService != null) {
            chatService.updatePushToken(refreshedToken);
        }
    }
}
