// Stand-in for the Facebook SDK class (not the real SDK): starts FacebookActivity for result with
// LOGIN_REQUEST_CODE and turns its result (FacebookActivity.EXTRA_*) into the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    private static LoginManager instance;
    private List<String> requested = new ArrayList<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra(FacebookActivity.EXTRA_TOKEN) == null) {
                    callback.onError(new FacebookException("login result has no token"));
                } else {
                    List<String> granted = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
                    AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                            data.getStringExtra(FacebookActivity.EXTRA_USER_ID), granted != null ? granted : requested);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    /**
     * This stub accepts any permission names, unlike the Facebook SDK, which throws
     * FacebookException when a publish permission is passed here.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions);
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(requested));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * This stub only clears the current token, unlike the Facebook SDK, whose logOut also clears
     * the current Profile.
     */
    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
