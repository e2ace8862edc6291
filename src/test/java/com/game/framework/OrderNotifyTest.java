/*
 * Tests how pay results are posted to a server, and how failed ones are kept in
 * GAME_GooglePlay_OrderInfo.txt and resent. pay goes through OrderNotifyWrapper with a TestServer
 * url and waits for the "code:msg" callback. Calling TestApp.start again acts as an app restart,
 * which resends stored orders. The helpers poll the file or join SdkHttpThread threads so
 * assertions see finished work.
 */
package com.game.framework;

import static org.junit.Assert.*;

import com.game.framework.unity.MainActivity;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderNotifyTest {
    private static final String OK = "{\"status\":\"ok\"}", FAIL = "{\"status\":\"fail\"}";
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final ILoginCallback cb = new ILoginCallback() {
        public void onSuccessed(int code, String msg) { results.add(code + ":" + msg); }
        public void onFailed(int code, String msg) { results.add(code + ":" + msg); }
    };

    /**
     * server_url travels in the same table as the fields. The call waits up to 10 s for the
     * result, then joins pending HTTP threads so later checks see finished requests.
     */
    private String pay(String url, String... kv) throws Exception {
        Hashtable<String, String> t = new Hashtable<>();
        t.put("server_url", url);
        for (int i = 0; i < kv.length; i += 2) t.put(kv[i], kv[i + 1]);
        OrderNotifyWrapper.getInstance().sendPayResultToServer(t, cb);
        String r = results.poll(10, TimeUnit.SECONDS);
        joinHttp();
        return r;
    }

    private static JSONArray orders() {
        return OrderFileWrapper.getInstance().getOrderJSONArray();
    }

    /**
     * Reads the order file as text; a missing or unreadable file gives "".
     */
    private static String stored() {
        try {
            return Files.readString(RuntimeEnvironment.getApplication().getFileStreamPath("GAME_GooglePlay_OrderInfo.txt").toPath());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Polls every 25 ms for up to 200 tries, about 5 s. It returns quietly on timeout, leaving the
     * failing to the assertion after it.
     */
    private static void until(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) Thread.sleep(25);
    }

    private static void joinHttp() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads are found by class simple name, with up to 5 s per join.
            if (t.getClass().getSimpleName().equals("SdkHttpThread")) t.join(5000);
        }
    }

    private static Set<String> timers() {
        Set<String> s = new HashSet<>();
        // Names beginning "Timer-" are the default names of java.util.Timer threads.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) s.add(t.getName());
        return s;
    }

    @Test
    public void payResultPostedWithoutServerUrlAndOkStoresNothing() throws Exception {
        TestApp.start();
        try (TestServer s = new TestServer().reply(200, OK)) {
            assertEquals("1:success", pay(s.url("/pay"), "order_id", "o1", "amount", "4.99"));
            assertEquals("/pay", s.requests.get(0).path);
            // The form holds only the caller's fields; server_url is not posted, and a success
            // leaves the order list empty.
            assertEquals(Map.of("order_id", "o1", "amount", "4.99"), s.requests.get(0).form());
            assertNull(orders());
        }
    }

    @Test
    public void payFailuresGiveCodesAndOnlyStatusErrorIsStored() throws Exception {
        TestApp.start();
        TestServer s = new TestServer().reply(200, FAIL);
        // lostOrder short-circuits with "0:fail" before any request is made.
        OrderNotifyWrapper.lostOrder = true;
        assertEquals("0:fail", pay(s.url("/pay"), "order_id", "o0"));
        assertEquals(0, s.requests.size());
        OrderNotifyWrapper.lostOrder = false;
        // Status fail returns code 2 with the raw body, and the order is saved to the file.
        assertEquals("2:" + FAIL, pay(s.url("/pay"), "order_id", "o1"));
        until(() -> stored().contains("o1"));
        // With the server closed, the post cannot connect. It gives code 0 and stores nothing, so
        // the list still holds only o1.
        s.close();
        assertEquals("0:fail", pay(s.url("/pay"), "order_id", "o2"));
        assertEquals(1, orders().length());
        assertFalse(stored().contains("o2"));
    }

    @Test
    public void storedOrderResentAfterRestartRetriedAndDeletedOnOk() throws Exception {
        TestApp.start();
        try (TestServer s = new TestServer().reply(200, FAIL).reply(500, "").reply(500, "").reply(200, OK)) {
            // The note mixes spaces, commas, "&", "=" and braces to prove a stored order is resent
            // with the same form.
            String note = "4.99 USD, a=b&c {x}";
            pay(s.url("/p"), "order_id", "o1", "note", note);
            until(() -> stored().contains("orderInfo"));
            // Restarting resends the stored order. The two 500s are retried, and the fourth reply,
            // ok, removes the order from the file and the list.
            TestApp.start();
            s.await(4);
            for (int i = 1; i < 4; i++) assertEquals(Map.of("order_id", "o1", "note", note), s.requests.get(i).form());
            until(() -> !stored().contains("orderInfo"));
            assertFalse(stored().contains("orderInfo"));
            assertNull(orders());
            assertEquals(4, s.requests.size());
        }
    }

    @Test
    public void otherStatusIsFinalAndTenthTrySchedulesNoMore() throws Exception {
        TestApp.start();
        try (TestServer s = new TestServer().reply(200, FAIL)) {
            pay(s.url("/p"), "order_id", "o1");
            until(() -> stored().contains("orderInfo"));
            TestApp.start();
            s.await(2);
            // A second fail, on resend, is stored as errorcode 3 and ends resending, so a further
            // restart adds no request.
            until(() -> stored().contains("\"errorcode\":\"3\""));
            MainActivity a = TestApp.start();
            joinHttp();
            assertEquals(2, s.requests.size());
            assertEquals("3", orders().getJSONObject(0).getString("errorcode"));

            s.reply(500, "");
            pay(s.url("/p"), "order_id", "o2");
            until(() -> stored().contains("o2"));
            JSONObject o = orders().getJSONObject(1);
            // With the notify count set to 9, one more failed try makes it 10 with errorcode 1,
            // and no new Timer thread is left for another try.
            OrderFileWrapper.getInstance().setOrderNotifyTimes(o, 9);
            Set<String> before = timers();
            OrderNotifyWrapper.getInstance().startNotifyServer(a);
            s.await(5);
            joinHttp();
            assertEquals(5, s.requests.size());
            assertEquals("10", o.getString("times"));
            assertEquals("1", o.getString("errorcode"));
            Set<String> after = timers();
            after.removeAll(before);
            assertEquals(Set.of(), after);
        }
    }
}
