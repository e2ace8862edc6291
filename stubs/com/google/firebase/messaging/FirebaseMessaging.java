// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not the real one). getToken answers
// with a per-install token ("fcm-" + random UUID) kept in SharedPreferences PREFS/KEY_TOKEN, so it
// survives restarts; it needs FirebaseApp.initializeApp first. subscribeToTopic logs
// Log.i("FirebaseMessaging", "subscribeToTopic <topic>"). Both return completed Tasks.
package com.google.firebase.messaging;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    public static final String PREFS = "firebase_messaging_stub";
    public static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences sp = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS, 0);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            sp.edit().putString(KEY_TOKEN, token).commit();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribeToTopic " + topic);
        return Tasks.forResult(null);
    }
}
