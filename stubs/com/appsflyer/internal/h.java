// Stand-in for an AppsFlyer SDK internal class (not the real one): a holder whose `values` field
// carries the Application it was filled with.
package com.appsflyer.internal;

import android.app.Application;

public class h {
    public Application values;
}
