/*
 * Sends the game's purchases and custom events to Facebook App Events through an AppEventsLogger.
 * The constructor posts configDeveloperInfo to the main thread, and that task initialises the SDK
 * through FacebookWrapper, activates app events for the configured application id and only then
 * creates mLogger. Register and login calls are logged and ignored. onPay and both trackEvent
 * overloads post their mLogger call to the main thread too, so it runs after the posted setup.
 */
package com.game.framework;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Iterator;

public class AdTrackingFacebook implements InterfaceAdTracking {
	private static final String LOG_TAG = "AdTrackingFacebook";
	private static final String PLUGIN_VERSION = "2.0.9_5.11.1";
	private static final String PLUGIN_ID = "188";
	private static final String SDK_VERSION = "5.11.1";
	
	private Context mContext = null;
	private InterfaceAdTracking mAdapter = null;
	private boolean mDebug = false;
	private AppEventsLogger mLogger = null;
	private String mApplicationId = null;
	
	public AdTrackingFacebook(Context context) {
		mContext = context;
		mAdapter = this;
		mDebug = PluginHelper.getDebugModeStatus();
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		LogD("facebook adt func  configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The application id comes from the com.facebook.sdk.ApplicationId parameter and
				// is passed to activateApp below.
				mApplicationId = cpInfo.get("com.facebook.sdk.ApplicationId");
				
				// Both callback methods are empty, so the outcome of initSDK is not acted on here.
				ILoginCallback listener = new ILoginCallback() {
					@Override
					public void onSuccessed(int ErrorCode, String ErrorMessage) {  }
					@Override
					public void onFailed(int ErrorCode, String ErrorMessage) {
						
					}
				};
				FacebookWrapper.getInstance().initSDK(mContext, cpInfo, mAdapter, listener);
			    
			    // In debug mode the SDK also logs its app-event traffic.
			    if(PluginHelper.getDebugModeStatus()) {
			        FacebookSdk.setIsDebugEnabled(true);
			        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
			    }
			    
			    AppEventsLogger.activateApp((Application)mContext.getApplicationContext(), mApplicationId);
			    // mLogger is created last, after activation, and stays null until this runnable
			    // completes.
			    mLogger = AppEventsLogger.newLogger(mContext);
			}
		});
	}
	
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
	
	protected void LogE(String msg, Exception e) {
		if (e == null) PluginHelper.LogE(LOG_TAG, msg);
		else PluginHelper.LogE(LOG_TAG, msg, e);
	}
	
	@Override
	public void onRegister(String AccountID) {
		LogD("facebook adt func onRegister");
		LogD("onRegister(" + AccountID + ") invoked!");
		LogD("Facebook no support onRegister");
	}

	@Override
	public void onLogin(Hashtable<String, String> userInfo) {
		LogD("facebook adt func onLogin");
		LogD("onLogin(" + userInfo.toString() + ") invoked!");
		LogD("Facebook no support onLogin");
	}

	@Override
	public void onPay(Hashtable<String, String> productInfo) {
		LogD("facebook adt func onPay");
		LogD("onPay(" + productInfo.toString() + ") invoked!");
		try {
			String orderID = productInfo.get("Order_Id");
			String paidAmount = productInfo.get("Currency_Amount");
			String currencyType = productInfo.get("Currency_Type");
			String paymentType = productInfo.get("Payment_Type");
			String desc = productInfo.get("Product_Name");
			String virtualCurrencyAmount = productInfo.get("Virtual_Currency_Amount");

			// Order id, amount, currency and payment type are required: the first null one is
			// logged and the purchase is dropped. Product name and virtual currency amount may be
			// null.
			if (orderID == null) {
				LogD("onPay :"+"Order_Id"+"  is null");
				return;
			}
			if (paidAmount == null) {
				LogD("onPay :"+"Currency_Amount"+"  is null");
				return;
			}
			if (currencyType == null) {
				LogD("onPay :"+"Currency_Type"+"  is null");
				return;
			}
			if (paymentType == null) {
				LogD("onPay :"+"Payment_Type"+"  is null");
				return;
			}		
			
			//构造参数
			Bundle parameters = new Bundle();
			parameters.putString("Order_Id", orderID);
			parameters.putString("Payment_Type", paymentType);
			parameters.putString("Virtual_Currency_Amount", virtualCurrencyAmount);
			parameters.putString("Product_Name", desc);	
			
			// The amount is a decimal string, so "4.99" becomes 4.99; a non-numeric one throws
			// NumberFormatException and the catch logs it without logging a purchase.
			BigDecimal  paidAmountBig = new BigDecimal(paidAmount);
			// Currency.getInstance needs an ISO 4217 code such as "USD". An unknown code throws
			// IllegalArgumentException, which the catch also logs.
			Currency  currency = Currency.getInstance(currencyType);		
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					mLogger.logPurchase(paidAmountBig, currency, parameters);
				}
			});

		}
		catch (Exception e) {
			LogE("onPay error", e);
		}				
	}

	@Override
	public void trackEvent(String eventID) {
		LogD("facebook adt func trackE");
		LogD("trackEvent(" + eventID + ") invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mLogger.logEvent(eventID);
			}
		});
	}

	@Override
	public void trackEvent(String eventID, Hashtable<String, String> params) {
		LogD("facebook adt func trackEvent two");
		LogD("trackEvent(" + eventID + "," + params.toString() + ") invoked!");
		Bundle bb = new Bundle();
		// Stays 0 when no valueToSum key is present.
		double valueToSum=0.0f;
		Iterator< String> itr= params.keySet().iterator();
		while( itr.hasNext() )
		{
			String key = itr.next();
			String value=params.get(key);
			// The valueToSum entry is parsed as the event's numeric value and also copied into the
			// bundle, so {"valueToSum":"2.5"} logs value 2.5 with a valueToSum=2.5 parameter. A
			// non-numeric value throws out of this method, since there is no catch.
			if(key.equals("valueToSum")){
				valueToSum=Float.parseFloat(value);
			}
			bb.putString(key, value);
		}
		final double eventValue = valueToSum;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mLogger.logEvent(eventID, eventValue, bb);
			}
		});
	}
	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("facebook adt func isFunctionSupported");
		LogD("isFunctionSupported(" + functionName + ")invoked!");
		// getClass includes the methods of any subclass, and inherited public Object methods such
		// as "equals" also count as supported.
		Method[] methods = getClass().getMethods();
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

}
