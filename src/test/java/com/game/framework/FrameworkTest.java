/*
 * Checks the framework core. MainActivity must start the framework and forward its results and
 * lifecycle to every registered callback. Plugins must be built by name through PluginFactory, and
 * results must reach the game as "PluginManager.<callback>: <json>" lines in the Unity log.
 * PluginWrapper.runOnMainThread is also tested.
 */
package com.game.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.game.framework.unity.MainActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private static final String[] PLUGINS = {"AdTrackingAppFibAnalytics", "AdTrackingFacebook", "CustomYidun",
            "PushFirebase", "ShareFacebook", "SocialFacebook"};

    /**
     * Joins all Unity-tagged log messages, one per line.
     */
    private static String unity() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) sb.append(i.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void mainActivityStartsFrameworkAndHandsEventsToEveryCallback() {
        MainActivity a = TestApp.start();
        assertSame(a, PluginWrapper.getContext());
        List<String> log = new ArrayList<>();
        // Two callbacks are registered. A dynamic proxy of IActivityCallback logs "I." plus the
        // method name and first argument, and an AActivityCallback subclass logs "A." entries;
        // both must be called.
        PluginWrapper.setActivityCallback((IActivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IActivityCallback.class}, (p, m, args) -> log.add("I." + m.getName() + (args == null ? "" : args[0]))));
        PluginWrapper.setActivityCallback(new AActivityCallback() {
            public void onRequestPermissionsResult(int c, String[] p, int[] g) { log.add("A.perm" + c + p[0] + g[0]); }
            public void onActivityResult(int c, int r, Intent d) { log.add("A.result" + c + r + d.getAction()); }
            public void onNewIntent(Intent i) { log.add("A.onNewIntent"); }
            public void onResume() { log.add("A.onResume"); }
            public void onPause() { log.add("A.onPause"); }
            public void onStop() { log.add("A.onStop"); }
            public void onRestart() { log.add("A.onRestart"); }
            public void onDestroy() { log.add("A.onDestroy"); }
        });
        Intent req = new Intent("req");
        a.startActivityForResult(req, 7);
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent("data"));
        // RESULT_OK is -1, so request 7 with action "data" is logged as "A.result7-1data".
        assertTrue(log.contains("A.result7-1data"));
        assertTrue(log.stream().anyMatch(s -> s.startsWith("I.onActivityResult7")));
        log.clear();
        a.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
        // Only the AActivityCallback receives permission results; the proxy logs nothing here.
        assertEquals(List.of("A.perm3p0"), log);
        log.clear();
        // The lifecycle is driven through Instrumentation so the activity's own overrides run and
        // forward each event to both callbacks.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnNewIntent(a, new Intent());
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnRestart(a);
        in.callActivityOnResume(a);
        in.callActivityOnDestroy(a);
        for (String e : new String[]{"onNewIntent", "onPause", "onStop", "onRestart", "onResume", "onDestroy"}) {
            assertTrue(e, log.stream().anyMatch(s -> s.startsWith("I." + e)));
            assertTrue(e, log.contains("A." + e));
        }
    }

    @Test
    public void pluginsCreatedByNameAnswerFunctionsAndVersions() throws Exception {
        TestApp.start();
        for (String name : PLUGINS) {
            Object p = PluginFactory.createPlugin(name);
            // Each name maps to a class of the same simple name. After idling, every plugin
            // supports getSDKVersion, rejects an unknown function and reports the version listed
            // for it in Wrapper.getPluginInfo().
            assertEquals(name, p.getClass().getSimpleName());
            ShadowLooper.idleMainLooper();
            assertEquals(name, true, p.getClass().getMethod("isFunctionSupported", String.class).invoke(p, "getSDKVersion"));
            assertEquals(name, false, p.getClass().getMethod("isFunctionSupported", String.class).invoke(p, "noSuchFunction"));
            assertEquals(name, Wrapper.getPluginInfo().get(name).get("version"), p.getClass().getMethod("getPluginVersion").invoke(p));
        }
        // An unknown name gives null rather than an exception.
        assertNull(PluginFactory.createPlugin("NoSuchPlugin"));
        ((SocialFacebook) PluginFactory.createPlugin("SocialFacebook")).actionResult(21001, "friends");
        // actionResult wraps plugin name, code and msg into one JSON object, in that key order.
        assertTrue(unity().contains("PluginManager.OnSocialResult: {\"plugin\":\"SocialFacebook\",\"code\":21001,\"msg\":\"friends\"}"));
    }

    @Test
    public void resultWithoutPluginStillReachesGame() {
        TestApp.start();
        // A null plugin is still reported, with "plugin" as the empty string.
        PushWrapper.onActionResult(null, 60000, "token");
        assertTrue(unity().contains("PluginManager.OnPushResult: {\"plugin\":\"\",\"code\":60000,\"msg\":\"token\"}"));
    }

    @Test
    public void runOnMainThreadRunsOnMainLooperFromAnyThread() throws Exception {
        TestApp.start();
        List<Thread> ran = new ArrayList<>();
        // The task is posted from a background thread. Joining that thread does not run it; only
        // idling the main looper does, and it then runs on the test thread, which is Robolectric's
        // main thread.
        Thread t = new Thread(() -> PluginWrapper.runOnMainThread(() -> ran.add(Thread.currentThread())));
        t.start();
        t.join(5000);
        assertTrue(ran.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(Thread.currentThread()), ran);
    }
}
