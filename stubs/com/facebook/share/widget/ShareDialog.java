// Stand-in for the Facebook SDK class (not the real SDK): show() starts FacebookActivity for result
// with SHARE_REQUEST_CODE and EXTRA_SHARE_CONTENT = content.toString(); the result reaches the callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 0xFB02;

    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) { this.activity = activity; }

    /**
     * This stub always returns true, unlike the Facebook SDK, which checks whether the app or web
     * dialog can show that content type.
     */
    public static boolean canShow(Class<?> contentType) { return true; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
                if (error != null) callback.onError(new FacebookException(error));
                else if (resultCode != Activity.RESULT_OK) callback.onCancel();
                else callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_POST_ID)));
            }
        });
    }

    public void show(ShareContent content) { show(content, Mode.AUTOMATIC); }

    /**
     * This stub ignores the mode, which the Facebook SDK uses to choose how the dialog is shown.
     */
    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_SHARE_CONTENT, String.valueOf(content));
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
