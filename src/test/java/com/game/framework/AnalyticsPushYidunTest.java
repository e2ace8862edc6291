/*
 * Drives the analytics, push and CustomYidun plugins through the framework and checks what reaches
 * each SDK and the game. SDK calls are read back from Robolectric's log under the AppsFlyer,
 * FirebaseAnalytics and FirebaseMessaging tags. Results sent to the game are read from the Unity
 * tag, as lines of the form "PluginManager.<callback>: <json>". Each test calls TestApp.start,
 * creates plugins by name through PluginFactory, then idles the main looper so work posted during
 * creation runs before any assertion.
 */
package com.game.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.netease.htprotect.HTProtect;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPushYidunTest {
    /**
     * Joins every message under the tag, one per line, so a test can search them all with contains
     * or a regex.
     */
    private static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) sb.append(i.msg).append('\n');
        return sb.toString();
    }

    /**
     * Walks the Unity log from newest to oldest and parses the JSON after the first line starting
     * "PluginManager.<method>: ", so the latest result wins. Returns null when there is no such
     * line, which the Yidun test uses to prove nothing was sent yet.
     */
    private static JSONObject lastUnity(String method) throws Exception {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
        String p = "PluginManager." + method + ": ";
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).msg.startsWith(p)) return new JSONObject(items.get(i).msg.substring(p.length()));
        }
        return null;
    }

    /**
     * Takes alternating keys and values, so table("a","1","b","2") gives {a=1, b=2}. An odd count
     * throws on kv[i + 1], and a null value throws because Hashtable rejects nulls.
     */
    private static Hashtable<String, String> table(String... kv) {
        Hashtable<String, String> t = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) t.put(kv[i], kv[i + 1]);
        return t;
    }

    /**
     * Both feature flags are put into the params before the plugin is created. It then makes one
     * full round of register, login, pay, custom-event and currency calls, all with complete
     * input.
     */
    private static AdTrackingAppFibAnalytics tracker(String appsFlyer) {
        TestApp.start();
        PluginHelper.getParamsInfo().put("IF_USE_APPSFLYER", appsFlyer);
        PluginHelper.getParamsInfo().put("IF_USE_FireBase_Analytics", "true");
        AdTrackingAppFibAnalytics t = (AdTrackingAppFibAnalytics) PluginFactory.createPlugin("AdTrackingAppFibAnalytics");
        ShadowLooper.idleMainLooper();
        t.onRegister("u1");
        t.onLogin(table("User_Id", "u1"));
        t.onPay(table("User_Id", "u1", "Order_Id", "o1", "Currency_Amount", "4.99", "Currency_Type", "USD"));
        t.trackEvent("lvl", table("level", "5"));
        t.setCurrencyCode("EUR");
        return t;
    }

    @Test
    public void analyticsEventsReachBothServices() {
        AdTrackingAppFibAnalytics t = tracker("true");
        String af = logs("AppsFlyer"), fb = logs("FirebaseAnalytics");
        assertTrue(af, af.contains("setCustomerUserId u1") && af.contains("logEvent af_login {af_customer_user_id=u1}")
                && af.contains("setCurrencyCode EUR") && af.contains("logEvent lvl {level=5}"));
        // (?s) lets .* cross lines, while [^\n]* keeps af_revenue=4.99 on the same log line as the
        // af_purchase event.
        assertTrue(af, af.matches("(?s).*logEvent af_purchase \\{[^\n]*af_revenue=4.99.*") && af.contains("af_content_id=o1"));
        assertTrue(fb, fb.contains("logEvent sign_up") && fb.contains("setUserId u1") && fb.contains("logEvent login")
                && fb.contains("logEvent lvl"));
        assertTrue(fb, fb.matches("(?s).*logEvent purchase [^\n]*value=4.99.*") && fb.contains("transaction_id=o1"));
        // Clearing the log leaves only the three calls below for the next assertion, each missing
        // a field. They are a login keyed Id instead of User_Id, a pay without User_Id and a pay
        // without Currency_Type; none of them reaches either SDK.
        ShadowLog.clear();
        t.onLogin(table("Id", "u1"));
        t.onPay(table("Order_Id", "o1", "Currency_Amount", "1", "Currency_Type", "USD"));
        t.onPay(table("User_Id", "u1", "Order_Id", "o1", "Currency_Amount", "1"));
        assertEquals("", logs("AppsFlyer") + logs("FirebaseAnalytics"));
    }

    @Test
    public void appsFlyerOffLeavesOnlyFirebase() {
        tracker("false");
        assertEquals("", logs("AppsFlyer"));
        String fb = logs("FirebaseAnalytics");
        assertTrue(fb, fb.contains("logEvent sign_up") && fb.contains("logEvent login") && fb.contains("logEvent purchase")
                && fb.contains("logEvent lvl"));
    }

    @Test
    public void pushTokenAndTopic() {
        TestApp.start();
        PushFirebase push = (PushFirebase) PluginFactory.createPlugin("PushFirebase");
        ShadowLooper.idleMainLooper();
        // The token is read from the Firebase task after the looper has idled, and the plugin must
        // hand back that same value.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(token.startsWith("fcm-"));
        assertEquals(token, push.getToken());
        push.subscribeToTopic("news");
        assertTrue(logs("FirebaseMessaging").contains("subscribeToTopic news"));
    }

    /**
     * Starts the messaging service with the intent as its start command, the way the system hands
     * it a new token or an incoming message.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messagingServiceForwardsTokenAndMessages() throws Exception {
        TestApp.start();
        // The token arrives before any PushFirebase plugin exists, yet the game still gets it,
        // with plugin as the empty string and code 60000.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "t9"));
        JSONObject r = lastUnity("OnPushResult");
        assertEquals("", r.getString("plugin"));
        assertEquals(60000, r.getInt("code"));
        assertEquals("t9", r.getString("msg"));

        PluginFactory.createPlugin("PushFirebase");
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra(RemoteMessage.EXTRA_MESSAGE_ID, "m1")
                .putExtra("k", "v").putExtra(RemoteMessage.NOTIFICATION_PREFIX + "title", "T")
                .putExtra(RemoteMessage.NOTIFICATION_PREFIX + "body", "B"));
        r = lastUnity("OnPushResult");
        assertEquals("PushFirebase", r.getString("plugin"));
        assertEquals(0, r.getInt("code"));
        JSONObject m = new JSONObject(r.getString("msg"));
        assertEquals("m1", m.getString("messageId"));
        assertEquals("v", m.getJSONObject("data").getString("k"));
        assertEquals("B", m.getJSONObject("notification").getString("body"));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        // A message with a notification title and body is forwarded as JSON and also shown once,
        // on a channel whose id equals the message id "m1".
        assertEquals("m1", posted.get(0).getChannelId());

        // Clears the earlier notification so the count below refers only to the data-only message.
        nm.cancelAll();
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra(RemoteMessage.EXTRA_MESSAGE_ID, "m2")
                .putExtra("k", "w"));
        m = new JSONObject(lastUnity("OnPushResult").getString("msg"));
        assertEquals("m2", m.getString("messageId"));
        assertFalse(m.has("notification"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void yidunHeartbeatsInThreesAndRoleInfo() throws Exception {
        TestApp.start();
        // Resets the heartbeat counter and msg field so counting starts from zero, whatever an
        // earlier test left behind.
        TestApp.set(CheckHeartbeat.class, "heartBeatCount", 0);
        TestApp.set(CheckHeartbeat.class, "msg", "");
        CustomYidun y = (CustomYidun) PluginFactory.createPlugin("CustomYidun");
        ShadowLooper.idleMainLooper();
        // Two heartbeat intervals are not enough; nothing is reported until the third has passed.
        ShadowLooper.idleMainLooper(2 * HTProtect.HEARTBEAT_INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertNull(lastUnity("OnCustomResult"));
        ShadowLooper.idleMainLooper(HTProtect.HEARTBEAT_INTERVAL_MS, TimeUnit.MILLISECONDS);
        JSONObject r = lastUnity("OnCustomResult");
        assertEquals("CustomYidun", r.getString("plugin"));
        assertEquals(0, r.getInt("code"));
        // The msg holds three records joined by "||", and the -1 limit keeps trailing empty parts,
        // so a stray separator would change the count. Each record is Base64 with every byte XORed
        // by HTProtect.XOR_KEY. It decodes to "hb <n>", with consecutive numbers such as 4, 5, 6.
        String[] parts = r.getString("msg").split("\\|\\|", -1);
        assertEquals(3, parts.length);
        int first = 0;
        for (int i = 0; i < 3; i++) {
            byte[] b = Base64.decode(parts[i], Base64.NO_WRAP);
            for (int j = 0; j < b.length; j++) b[j] ^= HTProtect.XOR_KEY;
            String[] hb = new String(b, "UTF-8").split(" ");
            assertEquals("hb", hb[0]);
            if (i == 0) first = Integer.parseInt(hb[1]);
            assertEquals(first + i, Integer.parseInt(hb[1]));
        }

        // nanoTime makes the role id unique per run, so the poll below cannot match a value left
        // by an earlier test.
        String role = "r" + System.nanoTime();
        y.onCustomEvent(new JSONObject().put("eventType", "yidun_SetInfo").put("roleId", role).put("roleName", "n1").put("serverId", 7));
        // The role info is not visible at once. This polls HTProtect.ioctl(8, "") every 50 ms, up
        // to 100 times (about 5 s), until its reply holds the role id.
        for (int i = 0; i < 100 && !HTProtect.ioctl(8, "").contains(role); i++) Thread.sleep(50);
        // The stored role info is then reported with code 1 and a JSON msg echoing roleId,
        // roleName and serverId.
        y.YiDunGetMRData();
        r = lastUnity("OnCustomResult");
        assertEquals(1, r.getInt("code"));
        JSONObject info = new JSONObject(r.getString("msg"));
        assertEquals(role, info.getString("roleId"));
        assertEquals("n1", info.getString("roleName"));
        assertEquals(7, info.getInt("serverId"));
    }
}
