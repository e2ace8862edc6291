// Stand-in for the NetEase HTProtect SDK's HTProtect (not the real one). init answers its callback
// at once with 200 and "init ok <appId>". registInfoReceiver replaces any earlier receiver and,
// every HEARTBEAT_INTERVAL_MS on the main looper, hands it a server-bound heartbeat
// (SENDER_SERVER, text "hb <count> <currentTimeMillis>"); null stops the heartbeats. safeComm
// encodes a packet as Base64 (NO_WRAP) of its UTF-8 bytes XORed with XOR_KEY. setRoleInfo keeps
// the role; ioctl returns it as JSON text (keys roleId, roleName, roleAccount, roleServer,
// serverId, gameJson), or "" when none was set.
package com.netease.htprotect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class HTProtect {
    public static final int HEARTBEAT_INTERVAL_MS = 10000;
    public static final int SENDER_SERVER = 2;
    public static final byte XOR_KEY = 0x5A;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static NetHeartBeat.InfoReceiver receiver;
    private static int count;
    private static String roleJson = "";

    private static final Runnable BEAT = new Runnable() {
        @Override
        public void run() {
            NetHeartBeat.InfoReceiver r;
            String msg;
            synchronized (HTProtect.class) {
                r = receiver;
                if (r == null) return;
                msg = "hb " + (++count) + " " + System.currentTimeMillis();
                MAIN.postDelayed(this, HEARTBEAT_INTERVAL_MS);
            }
            r.onReceive(SENDER_SERVER, msg);
        }
    };

    public static void init(Context context, String appId, String key, int type, HTPCallback callback) {
        if (callback != null) callback.onReceive(200, "init ok " + appId);
    }

    public static synchronized void registInfoReceiver(NetHeartBeat.InfoReceiver r) {
        MAIN.removeCallbacks(BEAT);
        receiver = r;
        if (r != null) MAIN.postDelayed(BEAT, HEARTBEAT_INTERVAL_MS);
    }

    public static String safeComm(String data, int type, boolean flag) {
        byte[] b = (data == null ? "" : data).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= XOR_KEY;
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    public static synchronized void setRoleInfo(String roleId, String roleName, String roleAccount,
            String roleServer, int serverId, String gameJson) {
        try {
            roleJson = new JSONObject().put("roleId", roleId).put("roleName", roleName)
                    .put("roleAccount", roleAccount).put("roleServer", roleServer)
                    .put("serverId", serverId).put("gameJson", gameJson).toString();
        } catch (JSONException e) {
            roleJson = "";
        }
    }

    public static synchronized String ioctl(int request, String arg) {
        return roleJson;
    }
}
