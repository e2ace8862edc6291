/*
 * Robolectric tests that construct ab with a context and a flag, run new ab$5$3(new ab$5(a))
 * directly on the test thread, and then check the field last.
 */
package com.appsflyer.internal;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AbRunTest {
    private static ab run(Context context, boolean enabled) {
        ab a = new ab(context, enabled);
        new ab$5$3(new ab$5(a)).run();
        return a;
    }

    @Test
    public void holderGetsApplicationContextAndGoesOnWhenAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        // A wrapper goes in, yet values must be the very Application object, so the test expects
        // the application context to be taken from the wrapper.
        h holder = run(new ContextWrapper(app), true).last;
        assertTrue(holder instanceof cp);
        assertSame(app, holder.values);
    }

    @Test
    public void gateStopsTheCall() {
        // Both a false flag and a null context must leave last null.
        assertNull(run(RuntimeEnvironment.getApplication(), false).last);
        assertNull(run(null, true).last);
    }

    @Test
    public void errorsAreLoggedNotThrown() {
        // Here getApplicationContext returns the wrapper itself rather than an Application; the
        // test expects a ClassCastException that is logged, not thrown.
        Context notApp = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public Context getApplicationContext() { return this; }
        };
        assertNull(run(notApp, true).last);
        // A failing getSharedPreferences must likewise be logged, with its message.
        Context noPrefs = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public SharedPreferences getSharedPreferences(String name, int mode) { throw new IllegalStateException("no prefs"); }
        };
        assertNull(run(noPrefs, true).last);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyer");
        // Expects two entries under that tag, in the order the two runs happened.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).throwable instanceof ClassCastException);
        assertEquals("no prefs", logs.get(1).msg);
    }
}
