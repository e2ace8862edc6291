/*
 * Robolectric tests of SdkRequestHelper against local test servers. Each test starts the activity,
 * points the live settings tables at a server, sends a request, and checks the posted path and
 * form, the listener's reply and the progress dialog. The tables from Wrapper and UserWrapper are
 * the live ones, so a put made here reaches the helper. L queues replies so the test thread can
 * wait for work done on the request thread, and hidden waits for the dialog to close.
 */
package com.game.Util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.cyrinex.sgzj.R;
import com.game.framework.TestApp;
import com.game.framework.TestServer;
import com.game.framework.UserWrapper;
import com.game.framework.Wrapper;
import com.game.framework.unity.MainActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkRequestHelperTest {
    /**
     * Queues each reply, with "error" standing for onError, so the test thread can block on take
     * until the request thread answers.
     */
    static class L implements SdkHttpListener {
        final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<>();
        /**
         * A count of 0 lets onResponse finish at once; a test sets it to 1 to hold the reply (up
         * to 5 seconds) while it inspects the dialog.
         */
        CountDownLatch gate = new CountDownLatch(0);

        public void onResponse(String r) {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            q.add(r);
        }

        public void onError() { q.add("error"); }

        /**
         * Waits up to 10 seconds and gives null on timeout, which then fails any assertion that
         * expects a reply.
         */
        String take() throws Exception { return q.poll(10, TimeUnit.SECONDS); }
    }

    /**
     * Builds a table from alternating keys and values, e.g. table("k", "v") gives {k=v}; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private static Hashtable<String, String> table(String... kv) {
        Hashtable<String, String> t = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) t.put(kv[i], kv[i + 1]);
        return t;
    }

    /**
     * Runs pending main-looper work, then polls up to 100 times at 20 ms (about 2 seconds) while
     * the latest dialog shows, idling the looper each time so that a dismissal posted after the
     * reply can run; it fails if the dialog is still open.
     */
    private static ProgressDialog hidden() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && d.isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(d.isShowing());
        return d;
    }

    @Test
    public void loginPostsServerExtAndKeysWithDialogShownWhileRunning() throws Exception {
        MainActivity a = TestApp.start();
        try (TestServer s = new TestServer().reply(200, "{\"code\":2}")) {
            // The request must go to this login URL; the caller's own server_url "x" below is
            // neither the target nor posted.
            UserWrapper.getNativeLoginInfo().put("server_url", s.url("/login"));
            L l = new L();
            // Holding the gate keeps onResponse waiting, so the dialog is still showing when it is
            // checked.
            l.gate = new CountDownLatch(1);
            SdkRequestHelper.requestLogin(a, table("plugin_id", "936", "token", "tk", "server_url", "x"), l);
            // Waits until the server has received the one request.
            s.await(1);
            ShadowLooper.idleMainLooper();
            ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(a.getString(R.string.plugin_tips), shadowOf(d).getTitle().toString());
            assertEquals(a.getString(R.string.plugin_waiting), shadowOf(d).getMessage().toString());
            // Releasing the gate lets the reply through; the body must reach the listener
            // verbatim.
            l.gate.countDown();
            assertEquals("{\"code\":2}", l.take());
            hidden();
            assertEquals("/login", s.requests.get(0).path);
            Map<String, String> f = s.requests.get(0).form();
            // The login ext is JSON text, so it is checked on its own and removed before the exact
            // compare of the map.
            assertEquals("{\"zone_id\":\"1\"}", f.remove("server_ext_for_login"));
            // The form must hold exactly these keys: the caller's plugin_id and token, the
            // framework and plugin versions, and the server id, ext and keys taken from the
            // settings.
            assertEquals(Map.of("plugin_id", "936", "token", "tk", "framework_version", "2.2.5", "plugin_version", "2.1.3_5.2.10.8",
                    "server_id", "1", "server_ext_for_client", "", "private_key", "sgzj_private_key", "uapi_key", "sgzj_api_key",
                    "uapi_secret", "sgzj_api_secret"), f);
        }
    }

    @Test
    public void orderSignedAndSentToStandbyDomainWhenSwitchOn() throws Exception {
        MainActivity a = TestApp.start();
        try (TestServer s = new TestServer(); TestServer s2 = new TestServer()) {
            // Orders go to the channel's order_url; the standby domain is used only once the
            // switch is on.
            Wrapper.getChannelInfo().put("order_url", s.url("/order"));
            Wrapper.getChannelInfo().put("standby_domain_name", s2.url(""));
            L l = new L();
            SdkRequestHelper.requestOrder(a, table("product", "gem pack", "amount", "4.99", "uapi_secret", "x"), l);
            l.take();
            Map<String, String> f = s.requests.get(0).form();
            assertEquals("custom", f.get("flag"));
            // Only flag, json_data and token are posted.
            assertEquals(3, f.size());
            // json_data is the Base64 of a UTF-8 JSON object.
            JSONObject j = new JSONObject(new String(Base64.getDecoder().decode(f.get("json_data")), "UTF-8"));
            assertEquals("gem pack", j.getString("product"));
            assertEquals("sgzj_api_key", j.getString("uapi_key"));
            // The settings' uapi_key is added, and the caller's uapi_secret is kept out of the
            // signed data.
            assertFalse(j.has("uapi_secret"));
            // Rebuilds the token: values in key order, joined with no separator, with the private
            // key appended, then hashed with MD5. If the keys were only amount, product and
            // uapi_key, the text would be "4.99gem packsgzj_api_key" followed by
            // "sgzj_private_key".
            TreeMap<String, String> sorted = new TreeMap<>();
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                sorted.put(k, j.getString(k));
            }
            String plain = String.join("", sorted.values()) + "sgzj_private_key";
            byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            // %032x keeps leading zeros, so the hex always has 32 digits.
            assertEquals(String.format("%032x", new BigInteger(1, md5)), f.get("token"));

            SdkRequestHelper.saveSwitchStatus("on");
            SdkRequestHelper.requestOrder(a, table("product", "p"), l);
            l.take();
            // The first server got no second request: with the switch on, the domain is swapped
            // for the standby one while the path /order is kept.
            assertEquals(1, s.requests.size());
            assertEquals("/order", s2.requests.get(0).path);
            // The switch state is posted too, as hb_switch.
            assertEquals("on", s2.requests.get(0).form().get("hb_switch"));
        }
    }

    @Test
    public void hostListAndEnterpriseUseDomainsFromSettings() throws Exception {
        MainActivity a = TestApp.start();
        try (TestServer s = new TestServer()) {
            Hashtable<String, String> ch = Wrapper.getChannelInfo();
            // The standby domain ends in "/" and the path must still be /sdk/host_list, so the
            // slash is not doubled.
            ch.put("standby_domain_name", s.url("/"));
            ch.put("domainNameOfEE", s.url(""));
            L l = new L();
            SdkRequestHelper.requestHostList(a, l);
            // Each take waits for its reply before the next request starts, so the server's
            // requests arrive in this order.
            l.take();
            SdkRequestHelper.requestEnterpriseServer(a, l);
            l.take();
            // With domainNameOfEE empty, the enterprise request takes its domain from order_url
            // but keeps its own path /sdk/enterprise rather than /pay/order.
            ch.put("domainNameOfEE", "");
            ch.put("order_url", s.url("/pay/order"));
            SdkRequestHelper.requestEnterpriseServer(a, l);
            l.take();
            assertEquals("/sdk/host_list", s.requests.get(0).path);
            // The host list posts only uapi_key; both enterprise requests also post private_key.
            assertEquals(Map.of("uapi_key", "sgzj_api_key"), s.requests.get(0).form());
            for (int i = 1; i < 3; i++) {
                assertEquals("/sdk/enterprise", s.requests.get(i).path);
                assertEquals(Map.of("uapi_key", "sgzj_api_key", "private_key", "sgzj_private_key"), s.requests.get(i).form());
            }
        }
    }

    @Test
    public void serverUrlRequestRetriesNon200OnceThenErrors() throws Exception {
        MainActivity a = TestApp.start();
        try (TestServer s = new TestServer().reply(500, "")) {
            L l = new L();
            SdkRequestHelper.requestFromServerUrl(a, table("server_url", s.url("/srv"), "k", "v"), l);
            // A non-200 reply is tried once more and then reported through onError, so there are
            // exactly two identical posts.
            assertEquals("error", l.take());
            assertEquals(2, s.requests.size());
            for (TestServer.Request r : s.requests) {
                assertEquals("/srv", r.path);
                // server_url only picks the target; it is not posted with the other keys.
                assertEquals(Map.of("k", "v"), r.form());
            }
            hidden();
            // The retry finds the dialog still showing and reuses it, so only one dialog was ever
            // shown.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            s.reply(200, "done");
            SdkRequestHelper.requestFromServerUrl(a, table("server_url", s.url("/srv"), "k", "v"), l);
            assertEquals("done", l.take());
            assertEquals(4, s.requests.size());
        }
    }

    @Test
    public void domainSwitchSdkIdAndPrivateKeyRules() throws Exception {
        TestApp.start();
        // A bare domain gives https and keeps the path and query.
        assertEquals("https://b.org/x/y?q=1", SdkRequestHelper.replaceDomain("http://a.com/x/y?q=1", "b.org"));
        // A domain with a scheme and port keeps both, and its trailing slash is not doubled.
        assertEquals("http://b.org:81/x", SdkRequestHelper.replaceDomain("https://a.com/x", "http://b.org:81/"));
        // The switch reads "off" until a value is saved.
        assertEquals("off", SdkRequestHelper.getSwitchStatus());
        SdkRequestHelper.saveSwitchStatus("on");
        assertEquals("on", SdkRequestHelper.getSwitchStatus());
        Vector<String> ids = new Vector<>(List.of("AdTrackingFacebook", "AdTrackingAppFibAnalytics", "PushFirebase"));
        // With this settings' plugin info, the test expects this id to be chosen from the three.
        assertEquals("AdTrackingAppFibAnalytics", SdkRequestHelper.selectSdkId(ids, Wrapper.getPluginInfo()));
        // A wrong key would call System.exit: these calls must return.
        Wrapper.getChannelInfo().put("privateKey", "other");
        SdkRequestHelper.verifyPrivateKey("sgzj_private_key");
        ((JSONObject) TestApp.get(Wrapper.class, "sSettings")).put("channel_id", "999999");
        // sSettings is the cached settings object, so after the put above getChannelId gives
        // "999999" for this call.
        SdkRequestHelper.verifyPrivateKey("wrong");
    }
}
