/*
 * Test helper: clears the singletons that outlive one test in Robolectric's shared class loader,
 * then starts MainActivity as the policy screen does, with the main looper run.
 */
package com.game.framework;

import com.game.framework.unity.MainActivity;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public final class TestApp {
    /**
     * Each row names a class and a static field that reset sets to null. Classes are found with
     * Class.forName, so a renamed class or field makes reset throw.
     */
    private static final String[][] STATICS = {
            {"com.game.framework.Wrapper", "sSettings"}, {"com.game.framework.Wrapper", "sPluginInfo"},
            {"com.game.framework.FacebookWrapper", "mInstance"}, {"com.game.framework.OrderNotifyWrapper", "mInstance"},
            {"com.game.framework.OrderFileWrapper", "mInstance"}, {"com.game.framework.PushFirebase", "mAdapter"},
            {"com.game.Util.SdkHttpRequest", "progressDialog"}, {"com.valneria.apm.reporter.RequestImp", "instance"},
            {"com.valneria.apm.portal.SessionManager", "instance"}, {"com.facebook.AccessToken", "current"},
    };

    /**
     * setup drives the activity through create, start and resume, after reset has cleared state
     * from earlier tests.
     */
    public static MainActivity start() {
        reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static void reset() {
        try {
            for (String[] s : STATICS) {
                set(Class.forName(s[0]), s[1], null);
            }
            ((java.util.Map<?, ?>) get(Wrapper.class, "sTables")).clear();
            ((java.util.List<?>) get(PluginWrapper.class, "sCallbacks")).clear();
            // The flag is set back to false here, since it is not in STATICS.
            OrderNotifyWrapper.lostOrder = false;
        } catch (Exception e) {
            // Any reflection failure fails the calling test at once instead of leaving state
            // partly reset.
            throw new RuntimeException(e);
        }
    }

    /**
     * Static fields only: the receiver is null, and setAccessible allows private fields.
     */
    public static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Field.set throws for a static final field even after setAccessible.
     */
    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
