// Stand-in for the NetEase HTProtect SDK's NetHeartBeat (not the real one): only the receiver
// interface for heartbeat data (senderType 1 = for the client, 2 = for the server).
package com.netease.htprotect;

public class NetHeartBeat {
    public interface InfoReceiver {
        void onReceive(int senderType, String msgData);
    }
}
