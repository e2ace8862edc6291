/*
 * Forwards the game's account, payment and custom events to AppsFlyer and Firebase Analytics, each
 * behind a flag read from the plugin parameters. The constructor posts configDeveloperInfo to the
 * main thread, and that task sets devKey, the two flags and the Firebase instance. Each public
 * event method then checks the flags and builds an AppsFlyer map, a Firebase bundle, or both, from
 * the same Hashtable input. Until that posted task runs, both flags keep their default true while
 * mFirebaseAnalytics is still null. The setters near the end reach AppsFlyer only.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class AdTrackingAppFibAnalytics implements InterfaceAdTracking {
	private static final String LOG_TAG = "lmm_AdTrackingAdt_appsFlyer_FibAnalytics";
	private static final String PLUGIN_VERSION = "2.0.0_1.0.0";
	private static final String PLUGIN_ID = "972";
	private static final String SDK_VERSION = "1.0.0";
	
	/**
	 * Static and overwritten by each configDeveloperInfo run, so all instances share the key that
	 * was read last.
	 */
	private static String devKey = "";
	
	private boolean mDebug = false;
	private Context mContext = null;
	private InterfaceAdTracking mAdapter = null;
	private Activity mActivity = null;
	/**
	 * Both flags start true and are replaced only once the main-thread task in configDeveloperInfo
	 * has run.
	 */
	private boolean isUseAppsFlyer = true;
	private boolean isUseFireBaseAnalytics = true;
	/**
	 * Set only when the Firebase flag is true at config time, so Firebase branches reached before
	 * that would fail on null.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Custom Firebase parameter name that attaches the game's user id to sign-up, login and
	 * purchase events.
	 */
	private String  FB_USER_ID ="fb_user_id";

	// 构造函数
	public AdTrackingAppFibAnalytics(Context context) {
		mContext = context;
		// The context must be an Activity, otherwise this cast throws ClassCastException and the
		// plugin is never created.
		mActivity = (Activity) context;
		this.mAdapter = this;
		mDebug = PluginHelper.getDebugModeStatus();
		// Configuration is posted rather than run inline, so the fields it sets are not ready when
		// the constructor returns.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	
	/**
	 * SDK配置
	 * @param params 包含关键数据的参数数组
	 */
	private void configDeveloperInfo(final Hashtable<String, String> params) {
		LogD("configDeveloperInfo(" + params.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				//配置devKey
				devKey = params.get("AppsFlyerATDevKey");							
				//是否使用appsFlyer
				isUseAppsFlyer = "true".equals(params.get("IF_USE_APPSFLYER"));
				//是否使用firebase
				isUseFireBaseAnalytics ="true".equals(params.get("IF_USE_FireBase_Analytics"));
				if (isUseFireBaseAnalytics) {
					mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
				}
			}
		});
	}
	
	/**
	 * Posts a fixed login and purchase to the enabled services after a delay.
	 */
	private void startTest() {
		// A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
		// that has one.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					LogD("start log");
					String testdat ="test_id_001";
					String testorder ="PB0012";
					
					if (isUseAppsFlyer) {
						Map<String, Object> eventValues = new HashMap<String, Object>();
						eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, testdat);
						AppsFlyerLib.getInstance().logEvent(mActivity, AFInAppEventType.LOGIN, eventValues);
						
						Map<String, Object> eventValuesPay = new HashMap<String, Object>();
						eventValuesPay.put(AFInAppEventParameterName.CURRENCY, "USD");
						eventValuesPay.put(AFInAppEventParameterName.REVENUE, "12");
						eventValuesPay.put(AFInAppEventParameterName.CONTENT_ID, testorder);
						eventValuesPay.put(AFInAppEventParameterName.CUSTOMER_USER_ID, testdat);
						AppsFlyerLib.getInstance().logEvent(mActivity, AFInAppEventType.PURCHASE, eventValues);						
					}
					
					if (isUseFireBaseAnalytics) {
						Bundle bundle = new Bundle();  
						bundle.putString("currency", "USD");  
						double b = Double.parseDouble("20.0");    
						bundle.putDouble("value", b); 							
						bundle.putDouble("price", b);
						bundle.putString("transaction_id", "PB0001");
						bundle.putString(FB_USER_ID, testdat);						
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
						
						LogD("lmm fib pay upload successful");
					}			
				}
				catch (Exception e) {
					LogE("start log faile e is " + e.toString() + " >" + e.getMessage() + ">" + e.getCause().getMessage(), e);
				}
			}	
		};
		//五十秒后启动
		int timeTest = 50000;
		// The delay is in milliseconds, so 50000 means 50 seconds.
		handler.postDelayed(runnable, timeTest);	 
	}

	@Override
	public void onRegister(String AccountID) {
		LogD("onRegister(" + AccountID + ") invoked!");		
		// AppsFlyer only stores the id as the customer user id for later events, while Firebase
		// both logs a SIGN_UP event and sets its user id.
		if (isUseAppsFlyer) {
			AppsFlyerLib.getInstance().setCustomerUserId(AccountID);
		}
		if (isUseFireBaseAnalytics) {
			Bundle bundle = new Bundle();
			bundle.putString(FB_USER_ID, AccountID);
			bundle.putString(FirebaseAnalytics.Param.METHOD, "onRegister");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
			mFirebaseAnalytics.setUserId(AccountID);
		}		
	}

	@Override
	public void onLogin(Hashtable<String, String> userInfo) {
		LogD("onLogin(" + userInfo.toString() + ") invoked!");
		try {		
			String userID = userInfo.get("User_Id");
			// A missing User_Id ends the method before either service is told anything.
			if (userID == null) {
				LogD("onLogin :"+"User_Id"+"  is null");
				return;
			}
			if (isUseAppsFlyer) {
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userID);
				AppsFlyerLib.getInstance().logEvent(mActivity, AFInAppEventType.LOGIN, eventValues);
			}			
			if (isUseFireBaseAnalytics) {				
				// Setting the Firebase user id first lets the LOGIN event that follows be tied to
				// it.
				mFirebaseAnalytics.setUserId(userID);
				Bundle bb = new Bundle();
				bb.putString(FB_USER_ID, userID);
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bb);
			}			
		}
		catch (Exception e) {
			LogE("onLogin error", e);
		}
	}

	@Override
	public void onPay(Hashtable<String, String> productInfo) {
		LogD("onPay(" + productInfo.toString() + ") invoked!");		
		try {				
			String userID = productInfo.get("User_Id");	
			String OrderID = productInfo.get("Order_Id");
			String Revenue = productInfo.get("Currency_Amount");
			String currency = productInfo.get("Currency_Type");
			
			// All four fields are required: the first null one is logged and ends the call, so
			// nothing is sent to either service.
			if (userID == null) {
				LogD("onPay :"+"User_Id"+"  is null");
				return;
			}
			if (OrderID == null) {
				LogD("onPay :"+"Order_Id"+"  is null");
				return;
			}
			if (Revenue == null) {
				LogD("onPay :"+"Currency_Amount"+"  is null");
				return;
			}
			if (currency == null) {
				LogD("onPay :"+"Currency_Type"+"  is null");
				return;
			}		
			if (isUseAppsFlyer) {
				//af的内置方法			
				Map<String, Object> eventValues = new HashMap<String, Object>();
				eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
				// AppsFlyer receives the amount as the raw string.
				eventValues.put(AFInAppEventParameterName.REVENUE, Revenue);
				eventValues.put(AFInAppEventParameterName.CONTENT_ID, OrderID);
				eventValues.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userID);
				AppsFlyerLib.getInstance().logEvent(mActivity, AFInAppEventType.PURCHASE, eventValues); //"af_purchase" 
			}			
			
			if (isUseFireBaseAnalytics) {
				//fb的内置方法
				Bundle bundle = new Bundle();  
				bundle.putString("currency", currency);	
				// Firebase needs a number, so "9.99" becomes 9.99 for both price and value. A
				// non-numeric amount throws here and the catch logs it, but AppsFlyer has already
				// been sent the purchase by then.
				double b = Double.parseDouble(Revenue);	
				bundle.putDouble("price", b);
				bundle.putDouble("value", b); 						
				bundle.putString("transaction_id", OrderID);
				bundle.putString(FB_USER_ID, userID);
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE,bundle);			
			}
	
		}
		catch (Exception e) {
			LogE("onPay error", e);
		}		
		
	}

	@Override
	public void trackEvent(String eventID) {
		LogD("trackEvent(" + eventID + ") invoked!");
		if (isUseAppsFlyer) {
			//af提供接口		
			AppsFlyerLib.getInstance().logEvent(mActivity, eventID, null);
		}
		if (isUseFireBaseAnalytics) {
			//fb提供接口
			mFirebaseAnalytics.logEvent(eventID, new Bundle());
		}
	}

	@Override
	public void trackEvent(String eventID, Hashtable<String, String> params) {
		LogD("trackEvent(" + eventID + "," + params.toString() + ") invoked!");
		
		Map<String, Object> eventValues = new HashMap<String, Object>();
		Bundle bb = new Bundle();
		// Each entry is copied as a string into both the AppsFlyer map and the Firebase bundle, so
		// {"level":"5"} reaches each service as level=5. A Hashtable cannot hold null keys or
		// values, so none arrive here.
		Iterator<String> itr = params.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			String value = params.get(key);
			eventValues.put(key, value);
			bb.putString(key, value);
		}
		if (isUseAppsFlyer) {
			//af提供接口		
			AppsFlyerLib.getInstance().logEvent(mActivity, eventID, eventValues);
		}
		
		if (isUseFireBaseAnalytics) {
			//fb提供接口
			mFirebaseAnalytics.logEvent(eventID, bb);
		}
	}
	

	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ")invoked!");
		// getMethods lists public methods only, inherited ones included. So "setImeiData" and
		// "toString" return true, while the private "startTest" returns false.
		Method[] methods = AdTrackingAppFibAnalytics.class.getMethods();
		for (int i=0; i<methods.length; i++) {
			if (methods[i].getName().equals(functionName)) return true;
		}
		return false;
	}

	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}
	
	/*
	 * APPSFLYER 非事件接口
	 */

	//设置imei
	public void setImeiData(String imei) {
		LogD("setImeiData(" + imei + ") invoked!");
		// Each AppsFlyer setter here does nothing when the AppsFlyer flag is off.
		if (isUseAppsFlyer) {
			AppsFlyerLib.getInstance().setImeiData(imei);
		}
	}

	//设置androidId
	public void setAndroidIdData(String androidId) {
		LogD("setAndroidIdData(" + androidId + ") invoked!");
		if (isUseAppsFlyer) {
			AppsFlyerLib.getInstance().setAndroidIdData(androidId);
		}
	}

	// 是否允许appsflyer收集IMEI
	public void setCollectIMEI(boolean isCollect) {
		LogD("setCollectIMEI(" + isCollect + ") invoked!");
		if (isUseAppsFlyer) {
			AppsFlyerLib.getInstance().setCollectIMEI(isCollect);
		}
	}

	// 是否允许appsflyer收集AndroidID
	public void setCollectAndroidID(boolean isCollect) {
		LogD("setCollectAndroidID(" + isCollect + ") invoked!");
		if (isUseAppsFlyer) {
			AppsFlyerLib.getInstance().setCollectAndroidID(isCollect);
		}
	}

	// 设置货币代码
	public void setCurrencyCode(String currencyCode) {
		LogD("setCurrencyCode(" + currencyCode + ") invoked!");
		if (isUseAppsFlyer) {
			AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);
		}
	}

	// 获取AppsFlyerUID
	public String getAppsFlyerUID() {
		LogD("getAppsFlyerUID() invoked!");
		// Unlike the setters, this does not check the AppsFlyer flag.
		return AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
	}

	// 设置用户Email
	public void setUserEmails(String email) {
		LogD("setUserEmails(" + email + ") invoked!");
		if (isUseAppsFlyer) {
			// The email is passed with the SHA256 crypt type from AppsFlyerProperties.
			AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.SHA256, email);
		}
	}

	//应用内设置是否追踪设备ID
	public void setDeviceTrackingDisabled(boolean isDisabled) {
		LogD("setDeviceTrackingDisabled(" + isDisabled + ") invoked!");
		if (isUseAppsFlyer) {
			// Disabling device tracking is mapped onto AppsFlyer's anonymizeUser, using the same
			// boolean.
			AppsFlyerLib.getInstance().anonymizeUser(isDisabled);
		}
	}

	// 报告跟踪session
	public void reportTrackSession() {
		LogD("reportTrackSession() invoked!");
		if (isUseAppsFlyer) {
			AppsFlyerLib.getInstance().logSession(mActivity);
		}
	}
	
	//PushNotificationData
	public void sendPushNotificationData() {
		LogD("sendPushNotificationData() invoked!");
		if (isUseAppsFlyer) {
			AppsFlyerLib.getInstance().sendPushNotificationData(mActivity);
		}		
	}
	
	//updateServerUninstallToken
	public void updateServerUninstallToken(String refreshedToken) {
		LogD("updateServerUninstallToken(" + refreshedToken + ") invoked!");
		if (isUseAppsFlyer) {
			AppsFlyerLib.getInstance().updateServerUninstallToken(mActivity, refreshedToken);
		}		
	}
	/**********************************
	 * 				log信息
	 **********************************/
	public static void LogD(String msg) {
		try {
			// A failure while logging is reported through LogE instead of escaping to the caller.
			PluginHelper.LogD(LOG_TAG, msg);
		}
		catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	public static void LogE(String msg, Exception e) {

		// A null exception selects the two-argument overload, so no throwable is attached.
		if (e == null) PluginHelper.LogE(LOG_TAG, msg);
		else PluginHelper.LogE(LOG_TAG, msg, e);
	}
}
