/*
 * Robolectric tests for the Facebook share plugin, which is created by name through PluginFactory
 * once TestApp.start has launched MainActivity. Each test calls share or i17Bind. shown then takes
 * the dialog activity the plugin started for a result, and receiveResult plays a chosen result
 * code and extras back into the activity. The plugin reports each outcome as a
 * "PluginManager.OnShareResult: " JSON line under the "Unity" log tag, and res reduces that line
 * to "code:msg". The field a is shared by the helpers, so start must run first in every test.
 */
package com.game.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import com.facebook.FacebookActivity;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareFacebookTest {
    /**
     * The single permission the plugin requests before a photo share; grant gives the same array
     * to the application.
     */
    private static final String[] PERM = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by start; shown, file and the tests drive this activity's shadow.
     */
    private Activity a;

    /**
     * The plugin is created only after TestApp.start has cleared leftover singletons and launched
     * MainActivity. The looper is then idled so work posted to the main thread has run before a
     * test calls the plugin.
     */
    private ShareFacebook start() {
        a = TestApp.start();
        ShareFacebook sh = (ShareFacebook) PluginFactory.createPlugin("ShareFacebook");
        ShadowLooper.idleMainLooper();
        return sh;
    }

    /**
     * Arguments alternate key and value, e.g. info("mediaType", "2") gives {mediaType=2} and
     * info() gives an empty table; an odd count throws ArrayIndexOutOfBoundsException on the last
     * key.
     */
    private static Hashtable<String, String> info(String... kv) {
        Hashtable<String, String> t = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) t.put(kv[i], kv[i + 1]);
        return t;
    }

    /**
     * Idles first so a dialog launch posted to the main looper has happened. If nothing was
     * started, i is null and the next line throws NullPointerException. The intent is returned so
     * the caller can hand it to receiveResult.
     */
    private Intent shown(String content) {
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ShareDialog.SHARE_REQUEST_CODE, i.requestCode);
        assertEquals(content, i.intent.getStringExtra(FacebookActivity.EXTRA_SHARE_CONTENT));
        return i.intent;
    }

    /**
     * Returns the i-th Unity log entry, counted in logging order, so each test reads 0, 1, 2 in
     * turn. It polls up to 100 times with 50 ms sleeps (about five seconds), idling the looper on
     * each pass, because i17Bind answers after an HTTPS round trip on another thread. If too few
     * entries have arrived by then, l.get(i) throws.
     */
    private static String res(int i) throws Exception {
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("Unity");
        for (int t = 0; t < 100 && l.size() <= i; t++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            l = ShadowLog.getLogsForTag("Unity");
        }
        String m = l.get(i).msg;
        assertTrue(m, m.startsWith("PluginManager.OnShareResult: "));
        // 29 is the length of the prefix "PluginManager.OnShareResult: " checked on the line
        // above.
        JSONObject o = new JSONObject(m.substring(29));
        assertEquals("ShareFacebook", o.get("plugin"));
        // For example {"plugin":"ShareFacebook","code":2,"msg":"share cancel"} becomes "2:share
        // cancel".
        return o.getInt("code") + ":" + o.getString("msg");
    }

    /**
     * With png set, writes a real 4x4 PNG that can be decoded as a photo; otherwise writes 16 zero
     * bytes, which is enough for a video path that must exist.
     */
    private String file(String name, boolean png) throws Exception {
        File f = new File(a.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (png) Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(new byte[16]);
        }
        return f.getPath();
    }

    /**
     * Grants at application level only; no onRequestPermissionsResult callback is delivered.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
    }

    /**
     * Four rounds with the same link share. RESULT_OK without an error gives 0 and RESULT_CANCELED
     * gives 2. RESULT_OK with error "boom" gives 1. RESULT_OK with the publish_actions 403 error
     * gives 10001, with the error text appended to the message.
     */
    @Test
    public void linkShareReportsDialogResults() throws Exception {
        ShareFacebook sh = start();
        String pub = "FacebookGraphResponseException: (#200) Requires extended permission: publish_actions httpResponseCode: 403";
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK};
        String[] errors = {null, null, "boom", pub};
        String[] want = {"0:share success", "2:share cancel", "1:share fail", "10001:share fail:" + pub};
        for (int i = 0; i < 4; i++) {
            sh.share(info("mediaType", "2", "url", "https://game.example/p", "title", "t", "imageUrl", "https://game.example/i.png", "text", "x"));
            // The title and text end up joined by a newline as the quote, and imageUrl does not
            // appear in the content string.
            Intent in = shown("ShareLinkContent{contentUrl=https://game.example/p, quote=t\nx}");
            shadowOf(a).receiveResult(in, codes[i], new Intent().putExtra(FacebookActivity.EXTRA_ERROR, errors[i]));
            assertEquals(want[i], res(i));
        }
    }

    /**
     * Each table lacks something, and each gets code 1 with its own message ("meidaType" is
     * spelled as the plugin logs it). The fourth case shows that every path in a ';'-separated
     * imagePath list is checked, not only the first. The last two show that mediaType 8 checks the
     * image before the video.
     */
    @Test
    public void incompleteSharesReportOneAndShowNothing() throws Exception {
        ShareFacebook sh = start();
        grant();
        String png = file("p.png", true), none = png + ".none";
        Hashtable<?, ?>[] bad = {info(), info("mediaType", "2", "url", "u", "imageUrl", "i", "text", "x"),
                info("mediaType", "1"), info("mediaType", "1", "imagePath", png + ";" + none),
                info("mediaType", "4"), info("mediaType", "4", "videoPath", none),
                info("mediaType", "8", "imagePath", none), info("mediaType", "8", "imagePath", png, "videoPath", none)};
        String[] want = {"meidaType is null", "incomplete parameter", "imagePath is null", "image file is not exist",
                "videoPath is null", "video file is not exist", "image file is not exist", "video file is not exist"};
        for (int i = 0; i < bad.length; i++) {
            sh.share((Hashtable<String, String>) bad[i]);
            assertEquals("1:" + want[i], res(i));
        }
        // A single check after all eight cases shows that none of them started a dialog.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /**
     * Storage is not granted here, so the share must first request PERM under
     * FacebookWrapper.WRITE_PERMISSION. A denial shows nothing; a grant followed by the permission
     * result shows the photo dialog.
     */
    @Test
    public void photoShareWaitsForStoragePermission() throws Exception {
        ShareFacebook sh = start();
        sh.share(info("mediaType", "1", "imagePath", file("p.png", true)));
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(PERM, r.requestedPermissions);
        assertEquals(FacebookWrapper.WRITE_PERMISSION, r.requestCode);
        // Discards anything already started, so the assertNull below concerns only what follows
        // the denial.
        shadowOf(a).getNextStartedActivityForResult();
        a.onRequestPermissionsResult(1, PERM, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Granted before the result is delivered so that any later permission check by the plugin
        // also passes.
        grant();
        a.onRequestPermissionsResult(1, PERM, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(a).receiveResult(shown("SharePhotoContent{photos=1}"), Activity.RESULT_OK, new Intent());
        assertEquals("0:share success", res(0));

        // SDK_INT is a static field that later tests in the same class loader also see, so the
        // finally block restores it.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            sh.share(info("mediaType", "1", "imagePath", file("p.png", true)));
            shown("SharePhotoContent{photos=1}");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Video paths reach the content as file URIs. Two ';'-separated images plus one video give
     * media=3, photos=2, videos=1.
     */
    @Test
    public void videoAndMixedMediaSharesShowDialog() throws Exception {
        ShareFacebook sh = start();
        grant();
        String png = file("p.png", true), video = file("v.mp4", false);
        sh.share(info("mediaType", "4", "videoPath", video));
        shown("ShareVideoContent{localUrl=" + Uri.fromFile(new File(video)) + "}");
        sh.share(info("mediaType", "8", "imagePath", png + ";" + png, "videoPath", video));
        shown("ShareMediaContent{media=3, photos=2, videos=1}");
    }

    @Test
    public void i17BindPostsFacebookTokenToBindService() throws Exception {
        ShareFacebook sh = start();
        a.getSharedPreferences("SGZJspData", 0).edit().putString("i17Token", "t17").commit();
        // If the run does not set these properties, getProperty returns null and this throws
        // NullPointerException. The same password opens both the store and its key.
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), pw), pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer srv = HttpsServer.create(new InetSocketAddress("127.0.0.1", 5002), 0);
        srv.setHttpsConfigurator(new HttpsConfigurator(ctx));
        // The handler runs on the server's own thread, so the list must accept concurrent adds.
        List<String> got = new CopyOnWriteArrayList<>();
        srv.createContext("/", ex -> {
            got.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("appid") + " "
                    + ex.getRequestHeaders().getFirst("token") + " " + new String(ex.getRequestBody().readAllBytes()));
            // The size is read after the add, so 1 means this is the first request.
            byte[] b = (got.size() == 1 ? "{\"status\":0}" : "{\"status\":7}").getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        srv.start();
        try {
            int[] codes = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED};
            String[] want = {"10002:{\"status\":0}", "10003:{\"status\":7}", "10003:onCancel"};
            for (int i = 0; i < 3; i++) {
                sh.i17Bind();
                ShadowLooper.idleMainLooper();
                ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
                shadowOf(a).receiveResult(r.intent, codes[i], new Intent().putExtra(FacebookActivity.EXTRA_USER_ID, "42")
                        .putExtra(FacebookActivity.EXTRA_TOKEN, "tok"));
                assertEquals(want[i], res(i));
            }
        } finally {
            // Stopped in finally so the fixed port is released even when an assertion fails.
            srv.stop(0);
        }
        // Only two requests arrived, so the cancelled round sent nothing.
        assertEquals(2, got.size());
        // Path, appid header, the i17Token saved above, and a body built from the user id and
        // token extras of the dialog result.
        assertEquals("/center/bind/facebook/case_app member_app t17 {\"cmd_data\":{\"fbUserID\":\"42\",\"fbToken\":\"tok\"}}", got.get(0));
    }
}
