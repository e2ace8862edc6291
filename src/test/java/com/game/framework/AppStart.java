/*
 * Starts the app under Robolectric as Android does: the launcher activity of the manifest, then a
 * tap on agree, then the activity it starts; then creates the settings' plugins as the game does.
 * Prints what the policy screen shows, the activity reached and each plugin with its version.
 * Run: see README.md.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Runs the test through JUnitCore so it works as a plain program, exiting 0 on success and
        // 1 on any failure.
        System.exit(new JUnitCore().run(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The launch intent comes from the package manager, so the first screen is whatever the
        // manifest names, not a hard-coded class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through its startup lifecycle, giving the screen a user would
        // first see.
        Activity policy = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launcher: " + policy.getClass().getName());
        System.out.println("Policy text: " + view(policy, "cyrinex_policy_content_tv").getText());
        System.out.println("Buttons: [" + view(policy, "cyrinex_policy_reject_btn").getText() + "] ["
                + view(policy, "cyrinex_policy_confirm_btn").getText() + "]");
        view(policy, "cyrinex_policy_confirm_btn").performClick();
        // The confirm click only records the started intent; the next screen is built by hand from
        // that intent below.
        Intent next = shadowOf(policy).getNextStartedActivity();
        System.out.println("Agree tapped; reached: " + next.getComponent().getClassName()
                + (policy.isFinishing() ? " (policy screen closed)" : ""));
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs work the activity posted to the main looper before the framework's context is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(main.getClass().getSimpleName() + " started the framework: "
                + (PluginWrapper.getContext() == main ? "PluginWrapper holds this activity" : "no"));
        // TreeSet sorts the plugin names so the printout has a stable order.
        for (String name : new TreeSet<String>(Wrapper.getPluginInfo().keySet())) {
            Object plugin = PluginFactory.createPlugin(name);
            // Called by reflection, as the plugin is held here only as an Object.
            System.out.println("Plugin " + plugin.getClass().getName() + " version "
                    + plugin.getClass().getMethod("getPluginVersion").invoke(plugin));
        }
    }

    private static TextView view(Activity activity, String name) {
        // Looks the id up by resource name. An unknown name gives 0, findViewById then returns
        // null, and the caller's getText throws.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }
}
