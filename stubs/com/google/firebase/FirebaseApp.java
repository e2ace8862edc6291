// Stand-in for the Firebase SDK's FirebaseApp (not the real one): initializeApp keeps the
// application context so the other stand-ins (e.g. FirebaseMessaging) can reach it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseApp(app != null ? app : context);
        }
        return instance;
    }

    /** Throws IllegalStateException before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp not initialized");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
