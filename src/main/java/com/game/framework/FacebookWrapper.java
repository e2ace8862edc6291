/*
 * Wraps the Facebook SDK's login and share dialog in one lazily created, shared instance for the
 * plugin framework. initSDK must run first. It stores the context and options, routes activity
 * results into a CallbackManager, and then, on the main thread, starts the SDK and registers the
 * login and share callbacks. userLogin and simpleLogin start an SDK login, and the one login
 * callback branches on the simpleLogin flag. In normal mode it either reports success at once or
 * hands the user id and token to getAccessToken for server verification. Login state, user id and
 * token live in fields read by the getters, and postRequset is a blocking HTTP POST helper.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.game.Util.SdkHttpListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class FacebookWrapper {
    
    /**
     * Request code checked in onRequestPermissionsResult; when it is granted, the share adapter is
     * told to continue its pending share.
     */
    public final static int WRITE_PERMISSION = 1;
    
    /* Constants */
    
    private static final String LOG_TAG = "#####FacebookWrapper===>";
    
    /**
     * Returned by getPluginVersion as the plugin version and SDK_VERSION joined by an underscore.
     */
    private static final String PLUGIN_VERSION = "2.1.3" + "_" + "14.1.0";
    /**
     * Sent as versionCode in the verification request and returned by getSDKVersion.
     */
    private static final String SDK_VERSION = "14.1.0";
    private static final String PLUGIN_ID = "188";
    private static final String CHANNEL = "facebook";
    
    private UserFacebook mUserAdapter = null;
    /**
     * Set to false when the write permission request is denied.
     */
    public boolean writePermission;
    /**
     * Receives every share result and the continue signal after a permission grant; initSDK
     * assigns it only when the adapter passed is an InterfaceShare.
     */
    private ShareFacebook mShareAdapter = null;
    private boolean mDebug = false;
    private Context mContext = null;
    
    /**
     * True only after the server verification answers "ok", or after an SDK login success when
     * isAccessToken is false. Cancel, error, failed verification and logout clear it; a simple
     * login never touches it.
     */
    private boolean isLogined = false;
    private boolean isInited = false;
    /**
     * Filled with the SDK token's user id on every login success, then replaced by the server's
     * common.uid when verification succeeds.
     */
    private String sUid = "";
    /**
     * The SDK access token, stored only in normal mode with isAccessToken set, and sent to the
     * server as ext2.
     */
    private String token = "";
    
    /**
     * Created on the main thread inside initSDK. It must exist before any activity result arrives,
     * because the activity callback forwards results to it without a check.
     */
    private CallbackManager callbackManager;
    private static FacebookWrapper mInstance = null;
    private ShareDialog shareDialog;
    /**
     * initSDK overwrites this default, so after init it is true only when FBIsAccessToken is
     * exactly "true".
     */
    private boolean isAccessToken = true;
    /**
     * Selects the branch in the shared login callback. Each callback path resets it to false, so
     * the next login defaults to normal mode.
     */
    private boolean simpleLogin = false;
    private ILoginCallback loginListener, simpleLisetner;
    /**
     * Taken from the com.facebook.sdk.ApplicationId entry of cpInfo and sent as gameid only when
     * it is non-empty.
     */
    private String m_gameId = "";
    
    private static final int SHAREEXTENSION = 10000;
    
    /**
     * Lazily creates the single instance, so all callers share its login state and listeners.
     */
    public static FacebookWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookWrapper();
        }
        return mInstance;
    }
    
    /**
     * Always records the listener and adapter, even on repeat calls, so a second call with the
     * other adapter type fills in the other slot. Returns true before the main-thread setup has
     * run; the listener hears code 0 only once the SDK is ready.
     */
    public boolean initSDK(Context context, Hashtable<String, String> cpInfo, Object adapter,
            final ILoginCallback listener) {
        loginListener = listener;
        if (adapter instanceof InterfaceUser) {
            mUserAdapter = (UserFacebook)adapter;
        } else if (adapter instanceof InterfaceShare) {
            mShareAdapter = (ShareFacebook)adapter;
        }
        if (isInited) {
            return isInited;
        }
        // Set before posting the setup, so a second call that arrives while the setup is still
        // pending returns early instead of registering the callbacks twice.
        isInited = true;
        mContext = context;
        mDebug = PluginHelper.getDebugModeStatus();
        if (cpInfo.containsKey("com.facebook.sdk.ApplicationId")) {
            m_gameId = cpInfo.get("com.facebook.sdk.ApplicationId");
        }
        
        // The comparison is case-sensitive. For example, "true" enables server verification, while
        // "TRUE" or a missing key disables it.
        isAccessToken =
                cpInfo.containsKey("FBIsAccessToken")
                        && "true".equals(cpInfo.get("FBIsAccessToken"));
        // Registered before the SDK setup so that login and share activity results reach
        // callbackManager.
        setActivityCallback();
        
        PluginWrapper.runOnMainThread(new Runnable() {
            
            @Override
            public void run() {
                // Runs inside runOnMainThread and uses the application context rather than the
                // Activity.
                FacebookSdk.sdkInitialize(mContext.getApplicationContext());
                
                callbackManager = CallbackManager.Factory.create();
                // One callback serves both login modes, distinguished only by the simpleLogin flag
                // at the time the result arrives.
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                LogD("onSuccess:" + loginResult.toString());
                                sUid = loginResult.getAccessToken().getUserId();
                                if (simpleLogin) {
                                    LogD("简单登录模式登录成功");
                                    if (simpleLisetner != null) {
                                        // Simple mode reports code 10002 with the raw SDK token,
                                        // with no server check and no change to isLogined.
                                        simpleLisetner.onSuccessed(
                                                10002,
                                                loginResult.getAccessToken().getToken());
                                    }
                                    
                                } else {
                                    if (isAccessToken) {
                                        LogD("正常登录方式登录成功，进入账号验证");
                                        token = loginResult.getAccessToken().getToken();
                                        // Verification answers through loginListener, the listener
                                        // most recently given to initSDK or userLogin.
                                        getAccessToken(loginListener);
                                    } else {
                                        isLogined = true;
                                        // Code 2 is the same success code a verified login uses;
                                        // "no server" marks that verification was skipped.
                                        loginListener.onSuccessed(2,
                                                "no server");
                                    }
                                }
                                simpleLogin = false;
                            }
                            
                            @Override
                            public void onCancel() {
                                // Cancel reports 10003 to the simple listener or 6 to the normal
                                // one; errors below use 10003 or 5.
                                if (simpleLogin) {
                                    if (simpleLisetner != null) {
                                        simpleLisetner.onFailed(
                                                10003,
                                                "onCancel");
                                    }
                                    
                                } else {
                                    isLogined = false;
                                    loginListener.onFailed(6, "onCancel");
                                }
                                simpleLogin = false;
                            }
                            
                            @Override
                            public void onError(FacebookException exception) {
                                LogE("onError", exception);
                                if (simpleLogin) {
                                    if (simpleLisetner != null) {
                                        simpleLisetner.onFailed(
                                                10003,
                                                exception.getMessage());
                                    }
                                    
                                } else {
                                    isLogined = false;
                                    loginListener.onFailed(5, "onError "
                                            + exception.toString());
                                }
                                simpleLogin = false;
                            }
                        });
                
                // The cast requires the context given to initSDK to be an Activity; both login
                // methods cast it the same way.
                shareDialog = new ShareDialog((Activity)mContext);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        mShareAdapter.actionResult(0, "share success");
                        
                    }
                    
                    @Override
                    public void onError(FacebookException error) {
                        String exception = error.getMessage();
                        LogD("exception=" + exception);
                        // Share results use code 0 for success, 2 for cancel, and 1 for failure. A
                        // failure whose message contains this exact publish-permission error text
                        // is reported as 10001 with the message attached.
                        if (exception
                                .contains("FacebookGraphResponseException: (#200) Requires extended permission: publish_actions httpResponseCode: 403")) {
                            mShareAdapter.actionResult(10001, "share fail:" + exception);
                        } else {
                            mShareAdapter.actionResult(1, "share fail");
                        }
                        
                    }
                    
                    @Override
                    public void onCancel() {
                        mShareAdapter.actionResult(2, "share cancel");
                    }
                });
                isInited = true;
                // Notifies the listener passed to this call, on the main thread, once the SDK,
                // login callback and share dialog are all set up.
                listener.onSuccessed(0, "init success");
                
            }
        });
        
        return isInited;
    }
    
    /**
     * Asks for public_profile and email. The result arrives later through onActivityResult,
     * callbackManager and the shared login callback.
     */
    public void userLogin(final ILoginCallback listener) {
        PluginWrapper.runOnMainThread(new Runnable() {
            
            @Override
            public void run() {
                // Assigned on the main thread just before the login starts, so the callback
                // reports to this listener.
                loginListener = listener;
                LogD("begin_of_login_activity");
                LoginManager.getInstance().logInWithReadPermissions((Activity)mContext,
                        Arrays.asList("public_profile", "email"));
                LogD("end_of_login_activity");
            }
        });
    }
    
    public void simpleLogin(final ILoginCallback listener) {
        // Set on the caller's thread, but the flag is set on the main thread, right before the SDK
        // login it governs.
        simpleLisetner = listener;
        PluginWrapper.runOnMainThread(new Runnable() {
            
            @Override
            public void run() {
                simpleLogin = true;
                LoginManager.getInstance().logInWithReadPermissions((Activity)mContext,
                        Arrays.asList("public_profile"));
            }
        });
    }
    
    /**
     * Sends the stored uid and token to the server via UserWrapper and reports to the listener
     * with code 2 on success or 5 on any failure.
     */
    public void getAccessToken(final ILoginCallback listener) {
        // 账号验证
        
        Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("plugin_id", getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("ext1", sUid);
        codeInfo.put("ext2", token);
        codeInfo.put("versionCode", SDK_VERSION);
        if (!TextUtils.isEmpty(m_gameId)) {
            codeInfo.put("gameid", m_gameId);
        }
        
        // the access token is left out of the log
        Hashtable<String, String> logInfo = new Hashtable<String, String>(codeInfo);
        logInfo.remove("ext2");
        LogD("getAccessTokenParams:" + logInfo.toString());
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
            
            @Override
            public void onResponse(String code) {
                LogD("getAccessToken response:" + code);
                
                try {
                    JSONObject jsonObj = new JSONObject(code);
                    String status = jsonObj.optString("status");
                    String ext = "";
                    
                    // optString returns "" for a missing key, never null, so only an exact "ok"
                    // status takes the success path.
                    if (status != null && status.equals("ok")) {
                        isLogined = true;
                        JSONObject common = jsonObj.getJSONObject("common");
                        // The server's uid replaces the SDK user id that getUserID returns.
                        sUid = common.optString("uid");
                        ext = jsonObj.optString("ext");
                        listener.onSuccessed(2,
                                ext != null ? ext : "");
                    } else {
                        isLogined = false;
                        // A reply with error_no 101 and error "x" is reported as
                        // "error_no=101error=x", with no separator between the two parts.
                        JSONObject data = jsonObj.getJSONObject("data");
                        String errorCode = data.optString("error_no");
                        String error = data.optString("error");
                        listener.onFailed(5, "error_no=" + errorCode
                                + "error=" + error);
                    }
                    
                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }
            
            @Override
            public void onError() {
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
                
            }
        });
    }
    
    /**
     * Ends the SDK session and clears isLogined on the main thread; sUid and token keep their last
     * values.
     */
    public void logout() {
        LogD("logout() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
                isLogined = false;
            }
        });
    }
    
    /**
     * 插件版本号
     */
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }
    
    /**
     * sdk版本号
     */
    public String getSDKVersion() {
        return SDK_VERSION;
    }
    
    /**
     * 插件id,唯一标识。
     */
    public String getPluginId() {
        return PLUGIN_ID;
    }
    
    /**
     * 返回平台的用户ID
     */
    public String getUserID() {
        return sUid;
    }
    
    /**
     * 返回用户的登录状态,一般情况下会用到，用来判断用户是否已经登录。
     */
    public boolean isLogined() {
        return isLogined;
    }
    
    public boolean isInited() {
        return isInited;
    }
    
    /**
     * Only activity results and permission results are handled; the lifecycle hooks are
     * intentionally empty.
     */
    protected void setActivityCallback() {
        PluginWrapper.setActivityCallback(new AActivityCallback() {
            
            @Override
            public void onStop() {
                
            }
            
            @Override
            public void onResume() {
                
            }
            
            @Override
            public void onRestart() {
                
            }
            
            @Override
            public void onPause() {
                
            }
            
            @Override
            public void onNewIntent(Intent intent) {
                
            }
            
            @Override
            public void onDestroy() {
                
            }
            
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions,
                    int[] grantResults) {
                if (requestCode == WRITE_PERMISSION) {
                    // Looks only at the first entry of grantResults, the one for the single
                    // requested permission; an interrupted request gives none and counts as denied.
                    if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Log.d(LOG_TAG, "Write Permission Failed");
                        writePermission = false;
                    } else {
                        // On a grant, the pending share continues, but writePermission is not set
                        // to true here.
                        mShareAdapter.GoOnShare();
                    }
                }
            }
            
        });
        
    }
    
    /**
     * A null exception logs just the message.
     */
    protected void LogE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }
    
    /**
     * Logging failures are caught, so debug logging can never break a login or request flow.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }
    
    public ShareDialog getShareDialog() {
        return shareDialog;
    }
    
    public void setShareDialog(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }
    
    public String getToken() {
        return token;
    }
    
    /**
     * Runs the request on a new thread but blocks the caller in task.get until it finishes, which
     * can take up to the two 8-second timeouts. It returns the body for a 200 reply, "" for other
     * codes or caught I/O errors, and null only if task.get itself throws.
     */
    public String postRequset(final String url, final HashMap<String, String> header,
            final JSONObject body, final boolean postJson) {
        LogD("url =" + url);
        final StringBuilder sb = new StringBuilder();
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url1 = new URL(url);
                    connection = (HttpURLConnection)url1.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    if (header != null) {
                        FacebookWrapper.this.LogD("header =" + header.toString());
                        for (String key : header.keySet()) {
                            connection.setRequestProperty(key, header.get(key));
                        }
                    }
                    
                    // Set after the custom headers, so this value replaces any Content-Type the
                    // caller supplied.
                    connection.setRequestProperty("Content-Type",
                            postJson ? "application/json" : "application/x-www-form-urlencoded");
                    
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    
                    if (postJson) {
                        String str = body.toString();
                        FacebookWrapper.this.LogD("body =" + str);
                        wr.write(str.getBytes("UTF-8"));
                    } else {
                        StringBuilder request = new StringBuilder();
                        // Keys are not encoded, values are UTF-8 URL-encoded, and a trailing '&'
                        // remains. For example, {"a":"b c"} becomes "a=b+c&".
                        for (Iterator<String> iter = body.keys(); iter.hasNext();) {
                            String key = iter.next();
                            String value = body.optString(key);
                            request.append(key + "=" + URLEncoder.encode(value, "UTF-8") + "&");
                        }
                        String str = request.toString();
                        FacebookWrapper.this.LogD("body =" + str);
                        wr.write(str.getBytes("UTF-8"));
                    }
                    wr.flush();
                    wr.close();
                    
                    // A non-200 reply is only logged, and the builder stays empty.
                    if (connection.getResponseCode() == 200) {
                        InputStream in = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine drops line breaks, so a multi-line body comes back as one
                            // joined line.
                            sb.append(line);
                        }
                        FacebookWrapper.this.LogD("Response =" + sb.toString());
                    } else {
                        FacebookWrapper.this.LogD("ResponseCode =" + connection.getResponseCode());
                    }
                } catch (Exception e) {
                    FacebookWrapper.this.LogE(e.getMessage(), e);
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return sb.toString();
            }
        });
        new Thread(task).start();
        String result = null;
        try {
            result = task.get();
        } catch (Exception e) {
            LogE(e.getMessage(), e);
        }
        return result;
    }
    
    /**
     * Reads a meta-data entry from this app's manifest. It returns "" when the package lookup
     * fails, and whatever Bundle.getString gives (null for an absent key, or when there is no
     * meta-data at all) otherwise.
     */
    public String getMetaDataValue(String key) {
        Log.d("flqg_AnyKwaiApplication", "invoked getMetaDataValue(" + key + ")");
        // retrieve meta data in AndroidManifest.xml < application>:
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
    
}
