// Stand-in for the Facebook SDK class (not the real SDK): records init, debug flag and logging behaviours.
package com.facebook;

import android.content.Context;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static Context appContext;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> behaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {}

    public static synchronized void sdkInitialize(Context context) { appContext = context.getApplicationContext(); }

    public static synchronized void setIsDebugEnabled(boolean enabled) { debugEnabled = enabled; }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) { behaviors.add(behavior); }
}
