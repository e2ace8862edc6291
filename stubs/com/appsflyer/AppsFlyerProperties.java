// Stand-in for the AppsFlyer SDK's AppsFlyerProperties (not the real one): only the e-mail
// crypt type enum.
package com.appsflyer;

public class AppsFlyerProperties {
    public enum EmailsCryptType { NONE, SHA256 }
}
