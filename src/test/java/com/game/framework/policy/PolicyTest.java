/*
 * Robolectric tests of the launch flow. The app's launch intent opens CyrinexPolicyActivity, which
 * shows policy text with two clickable links and Agree and Disagree buttons. Agree saves
 * CYRINEX_POLICY_ALLOWED, starts MainActivity with the launch intent's extras and finishes, and
 * every later launch goes straight to MainActivity. Disagree only finishes. A link opens
 * EwWebActivity, whose WebViewClient and back handling decide when it closes. Views are looked up
 * by resource name at run time.
 */
package com.game.framework.policy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.game.framework.unity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest {
    /**
     * Builds whatever activity the manifest's launch intent names, adding extra k=v so the
     * forwarding of extras can be checked.
     */
    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("k", "v");
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    /**
     * Returned as TextView; buttons also fit, since Button extends TextView.
     */
    private static TextView view(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /**
     * Reads the saved flag straight from the preferences file; it is false if the flag was never
     * written.
     */
    private static boolean saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CYRINEX_POLICY_PREFERENCES", 0)
                .getBoolean("CYRINEX_POLICY_ALLOWED", false);
    }

    /**
     * The content text must be Spanned, and each ClickableSpan in it is one link.
     */
    private static ClickableSpan[] links(Activity a) {
        Spanned s = (Spanned) view(a, "cyrinex_policy_content_tv").getText();
        return s.getSpans(0, s.length(), ClickableSpan.class);
    }

    @Test
    public void launcherShowsPolicyWithLinksAndButtons() throws Exception {
        Activity a = launch();
        assertTrue(a instanceof CyrinexPolicyActivity);
        assertNull(a.getActionBar());
        assertTrue(view(a, "cyrinex_policy_content_tv").getText().toString().contains("User Agreement and Privacy Policy"));
        assertEquals(2, links(a).length);
        assertEquals("Disagree", view(a, "cyrinex_policy_reject_btn").getText().toString());
        assertEquals("Agree", view(a, "cyrinex_policy_confirm_btn").getText().toString());
        // Nothing is started and the activity is not finishing, so the screen waits for a choice.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void agreeSavesAndOpensMainThenLaterLaunchSkips() throws Exception {
        Activity a = launch();
        view(a, "cyrinex_policy_confirm_btn").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v", next.getStringExtra("k"));
        assertTrue(a.isFinishing());
        assertTrue(saved());
        // The static check agrees with the saved preference.
        assertTrue(CyrinexPolicyActivity.prePolicyIsConfirm());
        // On a second launch with the flag saved, MainActivity starts at once and the policy
        // screen finishes without any click.
        Activity b = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void disagreeFinishesWithoutStartingOrSaving() throws Exception {
        Activity a = launch();
        view(a, "cyrinex_policy_reject_btn").performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(saved());
        assertFalse(CyrinexPolicyActivity.prePolicyIsConfirm());
    }

    @Test
    public void linkOpensWebPageThatReturnGameOrBackCloses() throws Exception {
        Activity a = launch();
        // Calls the first span's click directly, as a tap on it would.
        links(a)[0].onClick(view(a, "cyrinex_policy_content_tv"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(EwWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://www.example.com/policy/user agreement.html", i.getStringExtra("url"));
        Activity w = Robolectric.buildActivity(EwWebActivity.class, i).setup().get();
        // The WebView is the first child of the first child of the content root, so a change in
        // the layout's nesting breaks this lookup.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(i.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        WebViewClient c = shadowOf(web).getWebViewClient();
        // An ordinary URL returns false, so the WebView loads it itself and the activity stays
        // open.
        assertFalse(c.shouldOverrideUrlLoading(web, "https://www.example.com/next"));
        assertFalse(w.isFinishing());
        // The percent-encoded returngame link returns true and finishes the activity.
        assertTrue(c.shouldOverrideUrlLoading(web, "returngame%3A%2F%2Fback"));
        assertTrue(w.isFinishing());

        ActivityController<EwWebActivity> c2 = Robolectric.buildActivity(EwWebActivity.class, i).setup();
        Activity w2 = c2.get();
        WebView web2 = (WebView) ((ViewGroup) ((ViewGroup) w2.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Two history entries: the first back press navigates the WebView back, and the second,
        // with no history left, finishes the activity.
        shadowOf(web2).pushEntryToHistory(i.getStringExtra("url"));
        shadowOf(web2).pushEntryToHistory("https://www.example.com/next");
        w2.onBackPressed();
        assertFalse(w2.isFinishing());
        w2.onBackPressed();
        assertTrue(w2.isFinishing());
        // Destroying the activity must also destroy its WebView.
        c2.destroy();
        assertTrue(shadowOf(web2).wasDestroyCalled());
    }
}
