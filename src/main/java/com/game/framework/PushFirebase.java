/*
 * Adapts Firebase Cloud Messaging to the framework's InterfacePush contract. The constructor
 * records the context, publishes itself as the static adapter, and starts Firebase setup on the
 * main thread, which fills mToken with the registration token asynchronously. getToken only reads
 * that field, so callers get null until a token task has completed. Start, close, alias and tag
 * calls only log. Topic subscription is the one operation forwarded to FirebaseMessaging, and
 * isFunctionSupported answers by reflecting over this class's public methods.
 */
package com.game.framework;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

public class PushFirebase implements InterfacePush {

    private static final String LOG_TAG = "PushFirebase";
    /**
     * Because SDK_VERSION is a compile-time constant, using it before its declaration still yields
     * its value, e.g. "2.0.6_23.1.2".
     */
    private static final String PLUGIN_VERSION = "2.0.6" + "_" + PushFirebase.SDK_VERSION;
    private static final String PLUGIN_ID = "536";

    /**
     * Written by the Firebase token callbacks and read by getToken; it stays null until the first
     * successful token fetch.
     */
    protected String mToken;
    private static final String SDK_VERSION = "23.1.2";
    /**
     * Holds the most recently constructed instance, so each new construction replaces the previous
     * one; getmAdapter returns null before any construction.
     */
    private static PushFirebase mAdapter = null;

    private Context mContext = null;
    private boolean mDebug = false;

    public PushFirebase(Context pContext) {
        this.mContext = pContext;
        // Published before Firebase setup is posted, so getmAdapter already returns this instance
        // while initialization is still pending.
        PushFirebase.mAdapter = this;
        this.mDebug = PluginHelper.getDebugModeStatus();

        // The parameters are only logged by configDeveloperInfo; no value is read from them.
        this.configDeveloperInfo(PluginHelper.getParamsInfo());
    }

    /**
     * @brief 使用CP参数进行初始化，在当前插件中用于初使化插件SDK
     */
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        // Firebase work is posted to the main thread, so the constructor returns before
        // FirebaseApp is initialized.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // initializeApp runs first because FirebaseMessaging.getInstance relies on the
                    // default FirebaseApp.
                    FirebaseApp.initializeApp(mContext);
                    // Two separate token requests are made; this continuation stores the token and
                    // returns a null task, since nothing chains after it.
                    FirebaseMessaging.getInstance().getToken()
                            .onSuccessTask(new SuccessContinuation<String, Object>() {
                                @Override
                                public Task<Object> then(String s) throws Exception {
                                    mToken = s;
                                    return null;
                                }
                            });
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    // Failures are only logged and mToken is left unchanged; on
                                    // success this listener stores the same token the first
                                    // continuation received.
                                    if (!task.isSuccessful()) {
                                        LogE("FCM registration token faile", task.getException());
                                        return;
                                    } else {
                                        mToken = task.getResult();
                                        LogD("***token=" + mToken);
                                    }
                                }
                            });
                    // The token tasks finish asynchronously, so the value logged here is not the
                    // result of these requests.
                    LogD("get token finish" + mToken);
                }
                catch (Exception e){
                    LogE("Exception:", e);
                }
            }
        });

        // The registered callback ignores every activity lifecycle event.
        PluginWrapper.setActivityCallback(new IActivityCallback() {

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

            }
        });
    }

    /**
     * @brief	判断指定方法是否支持。当SDK的同一个接口，部份渠道支持，而另一部份渠道不支持时使用
     * @return	返回true表示支持该方法，返回false表示不支持该方法
     */
    public boolean isFunctionSupported(String functionName){
        boolean ret = false;
        LogD("isFunctionSupported(" + functionName + ") invoked!");
        // getMethods also returns inherited public methods and matches by name only, so "toString"
        // or "getToken" both report true whatever their parameters.
        Method[] methods = PushFirebase.class.getMethods();
        for(int ii=0; ii<methods.length;ii++){
            if(methods[ii].getName().equals(functionName)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * @brief	打开推送功能
     * @return	无
     * @see closePush
     */
    public void startPush(){
        // Only logs; push delivery does not depend on this call.
        LogD("startPush() invoked!");
    }
    /**
     * @brief	关闭推送功能。为了保障推送的正常运行，建议不要关闭该功能
     * @return	无
     * @see startPush
     */
    public void closePush(){
        LogD("closePush() invoked!");
    }
    /**
     * @brief	设置别名
     * @param	alias：需要设置的别名
     * @return	无
     * @see delAlias
     */
    public void setAlias(String alias) {
        LogD("setAlias(" + alias + ") invoked!");
    }
    /**
     * @brief	删除别名
     * @param	alias：需要删除的别名
     * @return	无
     * @see setAlias
     */
    public void delAlias(String alias) {
        LogD("delAlias(" + alias + ") invoked!");
    }
    /**
     * @brief	设置标签
     * @param	tags：需要设置的标签
     * @return	无
     * @see delTags
     */
    public void setTags(ArrayList<String> tags){
        LogD("setTags(" + tags.toString() + ") invoked!");
    }
    /**
     * @brief	删除标签
     * @param	tags：需要删除的标签
     * @return	无
     * @see setTags
     */
    public void delTags(ArrayList<String> tags){
        LogD("delTags(" + tags.toString() + ") invoked!");
    }

    /**
     * @brief	调试SDK时使用，会输出比较多的调试信息  
     * @param   bDebug - 调试：true, 生产：false
     * @return	无
     */	
    public void setDebugMode(boolean bDebug){
        // The flag is ignored; mDebug is set only in the constructor from PluginHelper.
        LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
    }
    /**
     * @brief	获取SDK的版本号  
     * @return	返回渠道对应的SDK版本号
     */
    public String getSDKVersion(){
        LogD("getPluginVersion() invoked!");
        return SDK_VERSION;
    }
    /**
     * @brief	获取插件版本号  
     * @return	返回当前插件版本号
     */	
    public String getPluginVersion(){
        LogD("getPluginVersion() invoked!");
        return PLUGIN_VERSION;
    }

    public static InterfacePush getmAdapter() {
        return mAdapter;
    }

    /**
     * Returns the cached token without starting a new fetch.
     */
    public String getToken() {
        LogD("getToken() invoked!");
        return mToken;
    }

    public void subscribeToTopic(String topic) {
        LogD("subscribeToTopic(" + topic + ") invoked!");
        // The returned task is discarded, so the caller gets no completion or error signal.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    protected void LogE(String msg, Exception e) {
        // Without an exception the two-argument logger is used.
        if (null == e) {
            PluginHelper.LogE(LOG_TAG, msg);
        }
        else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        // A failure while logging is routed to LogE instead of propagating to the caller.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        }
        catch (Exception e) {
            this.LogE("LogD error", e);
        }
    }
}
