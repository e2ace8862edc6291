// Stand-in for an AppsFlyer SDK internal class (not the real one). An ab holds a Context and an
// `enabled` gate. values(Context) gives that context's SharedPreferences PREFS (null for a null
// context); access$2900 allows a holder only when `enabled` is set and preferences exist;
// access$4000 stores the holder it is given in `last`.
package com.appsflyer.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class ab {
    public static final String PREFS = "appsflyer-data";
    public final Context context;
    public volatile boolean enabled;
    public volatile h last;

    public ab(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    static Context access$3800(ab a) {
        return a.context;
    }

    static SharedPreferences values(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFS, 0);
    }

    static boolean access$2900(ab a, h holder, SharedPreferences prefs) {
        return a.enabled && prefs != null;
    }

    static void access$4000(ab a, h holder) {
        a.last = holder;
    }
}
