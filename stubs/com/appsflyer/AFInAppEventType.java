// Stand-in for the AppsFlyer SDK's AFInAppEventType (not the real one): the event names the game
// uses.
package com.appsflyer;

public class AFInAppEventType {
    public static final String LOGIN = "af_login";
    public static final String PURCHASE = "af_purchase";
}
