// Stand-in for the AppsFlyer SDK's AFInAppEventParameterName (not the real one): the event
// parameter names the game uses.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String CURRENCY = "af_currency";
    public static final String REVENUE = "af_revenue";
    public static final String CONTENT_ID = "af_content_id";
    public static final String CUSTOMER_USER_ID = "af_customer_user_id";
}
