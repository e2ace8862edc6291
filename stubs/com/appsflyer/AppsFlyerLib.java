// Stand-in for the AppsFlyer SDK's AppsFlyerLib (not the real one): nothing is sent; each call is
// logged with Log.i("AppsFlyer", "<method> <args>"), args joined by spaces, e.g.
// "logEvent af_purchase {af_revenue=4.99, ...}" or "setCustomerUserId u1". getAppsFlyerUID
// returns a per-install id (currentTimeMillis + "-" + random UUID) kept in SharedPreferences
// PREFS/KEY_UID.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    public static final String PREFS = "appsflyer_stub";
    public static final String KEY_UID = "uid";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    private static void log(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method);
        for (Object a : args) sb.append(' ').append(a);
        Log.i("AppsFlyer", sb.toString());
    }

    /**
     * Only eventName and the map's toString reach the log; the context is not used here, whereas
     * the SDK's logEvent uses it to report the event.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        log("logEvent", eventName, values);
    }

    public void setCustomerUserId(String id) { log("setCustomerUserId", id); }
    public void setImeiData(String imei) { log("setImeiData", imei); }
    public void setAndroidIdData(String androidId) { log("setAndroidIdData", androidId); }
    public void setCollectIMEI(boolean collect) { log("setCollectIMEI", collect); }
    public void setCollectAndroidID(boolean collect) { log("setCollectAndroidID", collect); }
    public void setCurrencyCode(String code) { log("setCurrencyCode", code); }
    public void anonymizeUser(boolean anonymize) { log("anonymizeUser", anonymize); }
    public void logSession(Context context) { log("logSession"); }
    public void sendPushNotificationData(Activity activity) { log("sendPushNotificationData"); }

    public void setUserEmails(AppsFlyerProperties.EmailsCryptType type, String... emails) {
        log("setUserEmails", type, Arrays.toString(emails));
    }

    public void updateServerUninstallToken(Context context, String token) {
        log("updateServerUninstallToken", token);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, 0);
        String uid = sp.getString(KEY_UID, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            sp.edit().putString(KEY_UID, uid).commit();
        }
        log("getAppsFlyerUID", uid);
        return uid;
    }
}
