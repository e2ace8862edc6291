// Stand-in for the Facebook SDK class (not the real SDK): logs to Log.i tag "AppEventsLogger" as
// "activateApp <appId>", "logPurchase <amount> <ISO code> {k=v, ...}", "logEvent <name>", "logEvent <name> valueToSum=<double> {k=v, ...}" (keys sorted).
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {}

    public static void activateApp(Application application, String applicationId) { Log.i(TAG, "activateApp " + applicationId); }

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase " + (amount == null ? null : amount.toPlainString()) + " "
                + (currency == null ? null : currency.getCurrencyCode()) + " " + format(parameters));
    }

    public void logEvent(String eventName) { Log.i(TAG, "logEvent " + eventName); }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " valueToSum=" + valueToSum + " " + format(parameters));
    }

    private static String format(Bundle b) {
        Map<String, Object> sorted = new TreeMap<>();
        if (b != null) for (String k : b.keySet()) sorted.put(k, b.get(k));
        return sorted.toString();
    }
}
