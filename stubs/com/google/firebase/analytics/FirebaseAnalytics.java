// Stand-in for Firebase Analytics' FirebaseAnalytics (not the real one): nothing is sent; each
// call is logged with Log.i("FirebaseAnalytics", ...) as "logEvent <name> <bundle>" and
// "setUserId <id>".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String METHOD = "method";
    }
}
