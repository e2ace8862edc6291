// Stand-in for the NetEase HTProtect SDK's HTPCallback (not the real one): init result callback.
package com.netease.htprotect;

public interface HTPCallback {
    void onReceive(int code, String msg);
}
