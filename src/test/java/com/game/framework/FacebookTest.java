/*
 * Tests the Facebook plugins: ad-tracking events sent to App Events, login with an optional check
 * against a login server, Graph requests, invites, and the wrapper's HTTP and metadata helpers.
 * Login is driven by hand. userLogin starts FacebookActivity for a result, the test answers it
 * through the shadow activity with user id 42 and token tok, and the outcome lands in the queue as
 * "code:msg". A local TestServer answers login and post requests with queued replies and records
 * each request.
 */
package com.game.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Both callbacks feed the same queue, so tests tell success from failure only by the code: 2
     * for a passed login, 5 or 6 for a failed one.
     */
    private final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<>();
    private final ILoginCallback cb = new ILoginCallback() {
        public void onSuccessed(int code, String msg) { q.add(code + ":" + msg); }
        public void onFailed(int code, String msg) { q.add(code + ":" + msg); }
    };
    private Activity a;

    /**
     * The access-token flag is set before the plugin is created, and the looper is idled
     * afterwards so work posted during creation has run.
     */
    private Object start(String plugin, String accessToken) {
        a = TestApp.start();
        PluginHelper.getParamsInfo().put("FBIsAccessToken", accessToken);
        Object p = PluginFactory.createPlugin(plugin);
        ShadowLooper.idleMainLooper();
        return p;
    }

    /**
     * Checks that the login started FacebookActivity with the login request code. It then replies
     * with resultCode plus user id, token and an error extra that may be null, and waits up to 5 s
     * for the callback, returning null on timeout.
     */
    private String login(int resultCode, String error) throws Exception {
        FacebookWrapper.getInstance().userLogin(cb);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, i.requestCode);
        assertEquals(FacebookActivity.class.getName(), i.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(i.intent, resultCode, new Intent().putExtra(FacebookActivity.EXTRA_USER_ID, "42")
                .putExtra(FacebookActivity.EXTRA_TOKEN, "tok").putExtra(FacebookActivity.EXTRA_ERROR, error));
        return q.poll(5, TimeUnit.SECONDS);
    }

    private static List<String> logs(String tag) {
        ShadowLooper.idleMainLooper();
        List<String> l = new java.util.ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) l.add(i.msg);
        return l;
    }

    @Test
    public void adTrackingLogsPurchaseAndEventToAppEvents() {
        InterfaceAdTracking t = (InterfaceAdTracking) start("AdTrackingFacebook", "true");
        Hashtable<String, String> p = new Hashtable<>();
        p.put("Order_Id", "o1"); p.put("Currency_Amount", "4.99"); p.put("Currency_Type", "USD"); p.put("Payment_Type", "card");
        t.onPay(p);
        Hashtable<String, String> e = new Hashtable<>();
        e.put("valueToSum", "2.5"); e.put("lvl", "3");
        t.trackEvent("level_up", e);
        List<String> l = logs("AppEventsLogger");
        // The first entry is activateApp with the app id, logged before either call.
        assertEquals("activateApp fb_app_id", l.get(0));
        // Keys the purchase did not supply are logged as null. Currency_Amount and Currency_Type
        // become the amount and currency arguments rather than map entries.
        assertTrue(l.contains("logPurchase 4.99 USD {Order_Id=o1, Payment_Type=card, Product_Name=null, Virtual_Currency_Amount=null}"));
        // valueToSum is passed as the event's sum and is also kept in the parameter map.
        assertEquals("logEvent level_up valueToSum=2.5 {lvl=3, valueToSum=2.5}", l.get(l.size() - 1));
        ((InterfaceAdTracking) PluginFactory.createPlugin("AdTrackingFacebook")).trackEvent("early");
        l = logs("AppEventsLogger");
        assertEquals("logEvent early", l.get(l.size() - 1));
    }

    @Test
    public void onPayDropsIncompletePurchases() {
        InterfaceAdTracking t = (InterfaceAdTracking) start("AdTrackingFacebook", "true");
        int n = logs("AppEventsLogger").size();
        // Each row changes one field of an otherwise valid purchase: a null value removes the key,
        // any other value replaces it. The three cases are no order id, an amount that is not a
        // number, and an unknown currency code; none is logged.
        String[][] bad = {{"Order_Id", null}, {"Currency_Amount", "abc"}, {"Currency_Type", "XXQ"}};
        for (String[] b : bad) {
            Hashtable<String, String> p = new Hashtable<>();
            p.put("Order_Id", "o1"); p.put("Currency_Amount", "1"); p.put("Currency_Type", "USD"); p.put("Payment_Type", "card");
            if (b[1] == null) p.remove(b[0]); else p.put(b[0], b[1]);
            t.onPay(p);
        }
        assertEquals(n, logs("AppEventsLogger").size());
    }

    @Test
    public void loginIsVerifiedByLoginServer() throws Exception {
        start("ShareFacebook", "true");
        try (TestServer s = new TestServer()) {
            // The server accepts and returns uid u9 and ext "e", so the callback reports code 2
            // with msg "e".
            s.reply(200, "{\"status\":\"ok\",\"common\":{\"uid\":\"u9\"},\"ext\":\"e\"}");
            UserWrapper.getNativeLoginInfo().put("server_url", s.url("/login"));
            assertEquals("2:e", login(Activity.RESULT_OK, null));
            // The form carries the Facebook user id as ext1 and its token as ext2, alongside fixed
            // plugin, channel, version and game id values.
            java.util.Map<String, String> f = s.requests.get(0).form();
            assertEquals("/login", s.requests.get(0).path);
            assertEquals("42", f.get("ext1"));
            assertEquals("tok", f.get("ext2"));
            assertEquals("188", f.get("plugin_id"));
            assertEquals("facebook", f.get("channel"));
            assertEquals("14.1.0", f.get("versionCode"));
            assertEquals("fb_app_id", f.get("gameid"));
        }
        FacebookWrapper w = FacebookWrapper.getInstance();
        // After a verified login, the wrapper's user id is the server's uid rather than the
        // Facebook id 42.
        assertEquals("u9", w.getUserID());
        assertTrue(w.isLogined());
        w.logout();
        ShadowLooper.idleMainLooper();
        assertFalse(w.isLogined());
    }

    @Test
    public void loginFailuresReportFiveOrSix() throws Exception {
        start("ShareFacebook", "true");
        FacebookWrapper w = FacebookWrapper.getInstance();
        try (TestServer s = new TestServer()) {
            UserWrapper.getNativeLoginInfo().put("server_url", s.url("/login"));
            // Replies are used in order. Ok with no ext gives "2:", and status fail gives 5 with
            // error_no and error concatenated. The two 500s and the invalid JSON end in the two
            // getAccessToken errors, and five requests for four logins means one login sent more
            // than one request.
            s.reply(200, "{\"status\":\"ok\",\"common\":{\"uid\":\"u9\"}}").reply(200, "{\"status\":\"fail\",\"data\":{\"error_no\":\"101\",\"error\":\"x\"}}")
                    .reply(500, "").reply(500, "").reply(200, "not json");
            assertEquals("2:", login(Activity.RESULT_OK, null));
            assertEquals("5:error_no=101error=x", login(Activity.RESULT_OK, null));
            // A rejected check leaves the wrapper not logged in, even after the earlier success.
            assertFalse(w.isLogined());
            assertEquals("5:getAccessToken onError", login(Activity.RESULT_OK, null));
            assertEquals("5:getAccessToken error", login(Activity.RESULT_OK, null));
            assertEquals(5, s.requests.size());
        }
        // These fail inside Facebook itself: cancel gives code 6, and an error gives 5 with the
        // exception text.
        assertEquals("6:onCancel", login(Activity.RESULT_CANCELED, null));
        assertEquals("5:onError com.facebook.FacebookException: denied", login(Activity.RESULT_OK, "denied"));
        assertFalse(w.isLogined());
    }

    @Test
    public void loginWithoutServerCheckWhenAccessTokenOff() throws Exception {
        // Only the exact value "true" turns on the server check; "TRUE" logs in straight away with
        // "2:no server".
        start("ShareFacebook", "TRUE");
        try (TestServer s = new TestServer()) {
            UserWrapper.getNativeLoginInfo().put("server_url", s.url("/login"));
            assertEquals("2:no server", login(Activity.RESULT_OK, null));
            // Gives any late request time to arrive before asserting that none was made.
            Thread.sleep(300);
            assertEquals(0, s.requests.size());
        }
        assertTrue(FacebookWrapper.getInstance().isLogined());
        assertEquals("42", FacebookWrapper.getInstance().getUserID());
    }

    @Test
    public void socialFacebookAnswersGraphRequestsAndInvites() throws Exception {
        start("ShareFacebook", "false");
        // With the check off, login completes locally and leaves user id 42 for the Graph paths.
        login(Activity.RESULT_OK, null);
        SocialFacebook s = (SocialFacebook) PluginFactory.createPlugin("SocialFacebook");
        s.getFriends();
        s.getLikes();
        s.getGroups();
        List<String> l = logs("Unity");
        String[] edge = {"friends", "likes", "groups"};
        for (int i = 0; i < 3; i++) {
            JSONObject r = new JSONObject(l.get(i).substring(l.get(i).indexOf('{')));
            assertTrue(l.get(i).startsWith("PluginManager.OnSocialResult: "));
            assertEquals("SocialFacebook", r.getString("plugin"));
            // friends, likes and groups answer with codes 21001, 21003 and 21005, and each msg
            // names the Graph path /42/<edge>.
            assertEquals(21001 + 2 * i, r.getInt("code"));
            assertTrue(r.getString("msg").contains("\"path\":\"/42/" + edge[i] + "\""));
        }
        // The invite opens the share dialog through FacebookActivity, carrying the app link as
        // ShareLinkContent.
        s.facebookInvite(new JSONObject().put("appLinkURL", "https://app.example/l").put("imageURL", "https://app.example/i.png"));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ShareDialog.SHARE_REQUEST_CODE, i.requestCode);
        assertTrue(i.intent.getStringExtra(FacebookActivity.EXTRA_SHARE_CONTENT).startsWith("ShareLinkContent{contentUrl=https://app.example/"));
    }

    @Test
    public void postRequsetPostsFormOrJsonAndReadsMetaData() throws Exception {
        start("ShareFacebook", "true");
        FacebookWrapper w = FacebookWrapper.getInstance();
        assertEquals("case_app", w.getMetaDataValue("I17CASEAPPID"));
        // With the package's metadata cleared, the lookup returns null instead of throwing.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData = null;
        assertNull(w.getMetaDataValue("I17CASEAPPID"));
        try (TestServer s = new TestServer()) {
            s.reply(200, "r1\nr2").reply(200, "{}").reply(500, "no");
            HashMap<String, String> h = new HashMap<>();
            h.put("appid", "x");
            h.put("Content-Type", "text/plain");
            JSONObject body = new JSONObject().put("a", "b c\u00e9");
            assertEquals("r1r2", w.postRequset(s.url("/f"), h, body, false));
            // JSON mode sends the body's exact UTF-8 bytes as application/json; a 500 reply below
            // yields the empty string.
            assertEquals("{}", w.postRequset(s.url("/j"), null, body, true));
            assertEquals("", w.postRequset(s.url("/e"), null, body, true));
            TestServer.Request f = s.requests.get(0), j = s.requests.get(1);
            assertEquals("a=b+c%C3%A9&", f.text());
            assertEquals("x", f.headers.get("appid").get(0));
            assertEquals("application/x-www-form-urlencoded", f.headers.get("Content-Type").get(0));
            assertArrayEquals("{\"a\":\"b c\u00e9\"}".getBytes("UTF-8"), j.body);
            assertEquals("application/json", j.headers.get("Content-Type").get(0));
        }
    }
}
