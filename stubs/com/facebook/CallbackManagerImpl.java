// Stand-in for the Facebook SDK class (not the real SDK): map requestCode -> handler; LoginManager
// and ShareDialog register under LOGIN_REQUEST_CODE / SHARE_REQUEST_CODE.
package com.facebook;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback { void onActivityResult(int resultCode, Intent data); }

    private final Map<Integer, Callback> handlers = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) { handlers.put(requestCode, callback); }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback c = handlers.get(requestCode);
        if (c == null) return false;
        c.onActivityResult(resultCode, data);
        return true;
    }
}
