/*
 * Robolectric tests for the APM classes. SessionManager.init publishes the app id, session id,
 * start time, platform flag and device UUID into static fields of TApmNativeHelper; the UUID
 * survives singleton resets through preferences "tri_cfg", while each init starts a new session.
 * RequestImp reads a target URL from manifest meta-data when getInstance first runs, and
 * reportByValneRia posts the report zip to it, with TestServer answering. TestApp.reset clears
 * both singletons so each test re-reads its setup.
 */
package com.valneria.apm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.game.framework.TestApp;
import com.game.framework.TestServer;
import com.valneria.apm.apm.ApmConstants;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.portal.SessionManager;
import com.valneria.apm.reporter.RequestImp;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sessionKeepsDeviceUuidAndRenewsSession() throws Exception {
        TestApp.reset();
        SessionManager sm = SessionManager.getInstance();
        sm.init(app, "app1", "tag", "build", 2, "unity");
        // The "unity" engine gives flag 0, while "cocos" gives 8 below.
        assertEquals(0, TApmNativeHelper.platformFlag);
        // Seconds since the epoch, with two seconds allowed for the gap between init and this
        // check.
        assertEquals(System.currentTimeMillis() / 1000, TApmNativeHelper.startTimeSec, 2);
        assertEquals("app1", TApmNativeHelper.appId);
        assertEquals(sm.getSessionId(), TApmNativeHelper.sessionId);
        String uuid = sm.getUuidStr(), session = sm.getSessionId();
        assertEquals(uuid, TApmNativeHelper.uuidStr);
        // Both 64-bit halves match the published string form.
        assertEquals(UUID.fromString(uuid).getMostSignificantBits(), TApmNativeHelper.uuidHigh);
        assertEquals(UUID.fromString(uuid).getLeastSignificantBits(), TApmNativeHelper.uuidLow);

        // Re-initialising the same instance keeps the UUID but issues a new session id.
        sm.init(app, "app1", "tag", "build", 2, "cocos");
        assertEquals(8, TApmNativeHelper.platformFlag);
        assertEquals(uuid, TApmNativeHelper.uuidStr);
        assertNotEquals(session, TApmNativeHelper.sessionId);

        // After reset a new instance still reports the same UUID, so the UUID is read back from
        // storage rather than from memory.
        TestApp.reset();
        SessionManager.getInstance().init(app, "app1", "tag", "build", 2, "unity");
        assertEquals(uuid, TApmNativeHelper.uuidStr);
        assertNotSame(sm, SessionManager.getInstance());

        // After tri_uuid_low is overwritten with 0, the next init reports a different UUID.
        app.getSharedPreferences("tri_cfg", 0).edit().putLong("tri_uuid_low", 0).commit();
        SessionManager.getInstance().init(app, "app1", "tag", "build", 2, "unity");
        assertNotEquals(uuid, TApmNativeHelper.uuidStr);
        assertFalse(sm.isEnded());
        sm.endSession();
        assertTrue(sm.isEnded());
    }

    private File zip(byte[] bytes) throws Exception {
        // The reporter reads the zip from this path under the files dir.
        File f = new File(app.getFilesDir(), ApmConstants.REPORT_ZIP_PATH);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Order matters here. reset clears RequestImp, a report before any URL is configured returns
     * false, and the meta-data URL must be in place before getInstance, which reads it.
     */
    private void target(String url) throws Exception {
        TestApp.reset();
        assertFalse(RequestImp.reportByValneRia());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(ApmConstants.TARGET_URL, url);
        RequestImp.getInstance(app);
    }

    @Test
    public void noMetaDataLeavesNoUrl() throws Exception {
        TestApp.reset();
        // Null meta-data must not make getInstance fail, and no report is sent.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        RequestImp.getInstance(app);
        assertFalse(RequestImp.reportByValneRia());
    }

    @Test
    public void reportPostsZipAndDeletesIt() throws Exception {
        try (TestServer server = new TestServer()) {
            server.reply(200, "ok", "Token", "t1");
            target(server.url("/apm"));
            byte[] bytes = new byte[3000];
            // A fixed seed makes the 3000 bytes the same on every run.
            new java.util.Random(1).nextBytes(bytes);
            File f = zip(bytes);
            assertTrue(RequestImp.reportByValneRia());
            // The zip is deleted once the upload succeeds.
            assertFalse(f.exists());
            TestServer.Request req = server.requests.get(0);
            assertEquals("/apm", req.path);
            assertEquals("3.0", req.headers.get("wup_version").get(0));
            assertArrayEquals(bytes, req.body);
            // Response headers of the last report are kept on the instance.
            assertEquals("t1", RequestImp.getInstance(app).responseHeaders.get("Token"));
            // With the zip gone, a second report returns false without sending a request.
            assertFalse(RequestImp.reportByValneRia());
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void reportFollowsOneRedirect() throws Exception {
        try (TestServer server = new TestServer()) {
            // The first request gets 302 pointing at /next and the second gets 200; the redirected
            // request carries the same zip body.
            server.reply(302, "", "Location", server.url("/next")).reply(200, "ok");
            target(server.url("/apm"));
            zip("zip".getBytes());
            assertTrue(RequestImp.reportByValneRia());
            assertEquals(2, server.requests.size());
            assertEquals("/next", server.requests.get(1).path);
            assertEquals("zip", server.requests.get(1).text());
        }
    }

    @Test
    public void reportFailsOnServerError() throws Exception {
        try (TestServer server = new TestServer()) {
            server.reply(500, "no");
            target(server.url("/apm"));
            File f = zip("zip".getBytes());
            // A 500 answer gives false after a single attempt, and the zip is still deleted.
            assertFalse(RequestImp.reportByValneRia());
            assertEquals(1, server.requests.size());
            assertFalse(f.exists());
        }
    }
}
