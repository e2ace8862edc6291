/*
 * Sets up one session for the native APM layer and keeps its identity. init records the start
 * time, draws a random seed and a fresh session UUID, and loads or creates a device UUID stored in
 * SharedPreferences. It picks a platform flag from the engine name and passes everything to
 * TApmNativeHelper.initNativeSession. The device UUID survives restarts, while sessionId changes
 * on every init call. Before init runs, getSessionId and getUuidStr return empty strings.
 */
package com.valneria.apm.portal;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneria.apm.jni.TApmNativeHelper;

import java.util.Random;
import java.util.UUID;

public class SessionManager {
    private long sessionStartTime = 0L;
    private long uuidHigh = 0L;
    private long uuidLow = 0L;
    private String sessionId = "";
    private String uuidStr = "";
    private String appId = "";
    private String userTag = "";
    private String buildInfo = "";
    private int targetType = 0;
    private int platformFlag = 0;
    private int randomSeed = 0;
    private boolean ended = false;

    /**
     * The fields are first reset to "NA" and 0, so a null preferences object leaves a known unset
     * identity. A stored identity counts only if both halves are nonzero and the string is not
     * "NA". Otherwise a new random UUID overwrites all three keys, and commit writes them
     * synchronously before init passes them on.
     */
    private void loadOrCreateUuid(Context context) {
        uuidStr = "NA";
        uuidHigh = 0;
        uuidLow = 0;
        SharedPreferences sp = context.getSharedPreferences("tri_cfg",
                Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        uuidHigh = sp.getLong("tri_uuid_high", 0);
        uuidLow = sp.getLong("tri_uuid_low", 0);
        uuidStr = sp.getString("tri_uuid_str", "NA");
        if (uuidHigh == 0 || uuidLow == 0 || "NA".equals(uuidStr)) {
            UUID uuid = UUID.randomUUID();
            uuidHigh = uuid.getMostSignificantBits();
            uuidLow = uuid.getLeastSignificantBits();
            uuidStr = uuid.toString();
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putLong("tri_uuid_high", uuidHigh);
                editor.putLong("tri_uuid_low", uuidLow);
                editor.putString("tri_uuid_str", uuidStr);
                editor.commit();
            }
        }
    }

    // singleton
    private static volatile SessionManager instance = null;
    /**
     * Double-checked locking: the volatile field stops another thread from seeing a partly built
     * instance, and the lock is taken only while instance is still null.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * This only sets the flag that isEnded reads. Nothing here calls into the native session.
     */
    public void endSession() {
        ended = true;
    }

    public void init(Context context, String appId, String userTag, String buildInfo, int targetType, String gameEngine) {
        this.appId = appId;
        sessionStartTime = System.currentTimeMillis();
        Random random = new Random();
        randomSeed = random.nextInt();
        sessionId = UUID.randomUUID().toString();
        loadOrCreateUuid(context);
        this.userTag = userTag;
        this.buildInfo = buildInfo;
        this.targetType = targetType;
        // 0 for Unity, 8 for any other engine
        platformFlag = 8;
        if ("unity".equalsIgnoreCase(gameEngine)) {
            platformFlag = 0;
        }
        // The start time is passed in whole seconds, so a start of 1700000000123 ms becomes
        // 1700000000.
        TApmNativeHelper.initNativeSession(this.appId, 819, "8.0.18.2.2.14", this.buildInfo, this.targetType, this.platformFlag,
                (int)(this.sessionStartTime / 1000L), this.randomSeed, this.userTag,
                this.sessionId, this.uuidStr, this.uuidHigh, this.uuidLow, 20230713);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUuidStr() {
        return uuidStr;
    }

    public boolean isEnded() {
        return ended;
    }
}
