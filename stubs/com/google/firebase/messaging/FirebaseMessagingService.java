package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService (the served Firebase AARs do not initialise
 * under Robolectric). A push arrives as an intent with the action MESSAGING_EVENT whose string
 * extras are the message data (as FCM delivers it); NEW_TOKEN carries a new token in "token".
 * As Firebase does, each intent is handled on the service's own background thread (so
 * onMessageReceived may do database work), and the service stops itself once the last one is done.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    private final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                            onMessageReceived(RemoteMessage.fromBundle(intent.getExtras()));
                        } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                            onNewToken(intent.getStringExtra("token"));
                        }
                    }
                } finally {
                    stopSelfResult(startId);
                }
            }
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
