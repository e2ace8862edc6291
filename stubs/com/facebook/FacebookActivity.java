// Stand-in for the Facebook SDK activity (not the real SDK): target of login/share intents; the
// result it returns uses the EXTRA_* names below.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    /** Request: ArrayList<String> of requested permissions (login). Result: optional granted ones. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.PERMISSIONS";
    /** Request: text description of the shared content, e.g. "ShareLinkContent{contentUrl=..., quote=...}". */
    public static final String EXTRA_SHARE_CONTENT = "com.facebook.stub.SHARE_CONTENT";
    public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.stub.TOKEN";
    public static final String EXTRA_POST_ID = "com.facebook.stub.POST_ID";
    /** Result: error message; when present the callback gets onError whatever the result code. */
    public static final String EXTRA_ERROR = "com.facebook.stub.ERROR";

    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
}
