// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not the real one).
// onStartCommand turns the delivering intent into a callback on the calling thread:
//  - action ACTION_NEW_TOKEN with the token in extra EXTRA_TOKEN -> onNewToken(token);
//  - any other intent (normally action ACTION_MESSAGING_EVENT) -> onMessageReceived(
//    new RemoteMessage(intent.getExtras())), see RemoteMessage for the extra names.
// It then calls stopSelf(startId) and returns START_NOT_STICKY. onBind returns null.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
