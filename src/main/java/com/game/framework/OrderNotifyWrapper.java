/*
 * Reports payment results to a server through PluginHelper.pluginHttp and retries stored ones.
 * sendPayResultToServer gives the outcome to an ILoginCallback, and when the server's status is
 * not "ok" it records the order through OrderFileWrapper. startNotifyServer sends each stored
 * order once through sendOrderToServer. That method deletes an order on "ok" and marks it as a
 * status error on any other status. On a network or parse failure it marks the order and schedules
 * a retry through pollOrderToServer. Both singletons share the context given to setContext, which
 * must be set before any request.
 */
package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNotifyWrapper {
	private static final String LOG_TAG = "OrderNotifyWrapper";
	private static OrderNotifyWrapper mInstance = null;
	private Context mContext = null;
	/**
	 * Shared by all callers. When true, sendPayResultToServer fails at once with code 0 and sends
	 * nothing.
	 */
	public static boolean lostOrder = false;

	public void setContext(Context ctx)
	{
		this.mContext = ctx;
		OrderFileWrapper.getInstance().setContext(mContext);
	}
	
	public static OrderNotifyWrapper getInstance()
    {
        if(mInstance == null)
        {
        	mInstance = new OrderNotifyWrapper();
        }
        
        return mInstance;
    }
	
	public void sendPayResultToServer(Hashtable<String,String> sendInfo,final ILoginCallback callback){
		LogD( "sendInfo:"+sendInfo.toString());
		
		if(lostOrder){
			callback.onFailed(0, "fail");
			return;
		}
		
		// A snapshot taken before the request, so an order saved on a non-ok status keeps the map
		// as it was passed in.
		final Hashtable<String, String> sendInfoAll = (Hashtable<String, String>) sendInfo.clone();
		
		PluginHelper.pluginHttp(mContext, sendInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				LogD("sendPayResultToServer response:"+response);
				
				try 
				{
					// A response that is not JSON or has no "status" throws. It then reaches the
					// catch, which reports code 0 and saves nothing.
					String status = new JSONObject(response).getString("status");
					if("ok".equalsIgnoreCase( status )){
						//notify the success
						callback.onSuccessed(1, "success");
					}else{
						//add to the file for loop
						callback.onFailed(2, response);
						// Saved with CODE_ONERROR, which isOrderNeedNotify accepts, so
						// startNotifyServer resends this order.
						OrderFileWrapper.getInstance().addOrderToFile(OrderFileWrapper.CODE_ONERROR, response, sendInfoAll);
					}
				}catch (Exception e) {
					LogE("onResponse error", e);
					e.printStackTrace();
					callback.onFailed(0, "fail");
				}
			}
		
			@Override
			public void onError() {
				//it is on error, we not add the order to the file
				LogD("sendPayResultToServer onError");
				// Network errors are reported with code 0 and are not saved.
				callback.onFailed(0, "fail");
			}
		});
	}
	

	
	public void startNotifyServer(Context ctx){
		PluginHelper.LogI(LOG_TAG, "startNotifyServer(Context) invoked" );
		// Sets the context on both singletons before the order file is first read.
		setContext(ctx);
		JSONArray orderArray = OrderFileWrapper.getInstance().getOrderJSONArray();
		
		if(orderArray != null && orderArray.length() > 0){
			for(int index=0; index<orderArray.length(); index++){
				try {
					JSONObject orderTemp = orderArray.getJSONObject(index);
					// Each order is tried once here. Only orders with code 1 or 2 get past the
					// check in sendOrderToServer.
					sendOrderToServer(orderTemp);
				} catch (JSONException e) {
					LogE("startNotifyServer error", e);
					e.printStackTrace();
				}
			}
		}else{
			LogD("startNotifyServer:on order in the array");
		}
	}
	
	protected void pollOrderToServer(JSONObject orderObj){
		if(orderObj == null || !OrderFileWrapper.getInstance().isOrderNeedNotify(orderObj)){
			return;
		}
		int times = OrderFileWrapper.getInstance().getOrderNotifyTimes(orderObj);
		// Gives up after ten attempts. The counter is raised before each send, so the tenth
		// failure reads times 10 and schedules nothing.
		if(times<10){
			TimerTask waitCode = new TimerTask(){
				public void run(){
					sendOrderToServer(orderObj);
				}
			};
			
			// Each retry gets its own Timer, running on a daemon thread.
			Timer timer = new Timer(true);//安排任务
			// Example: the first failure reads times 1 and waits 500 ms. Later retries wait 1 s,
			// 10 s, 30 s, 1 min, 2 min, 5 min, 10 min and 10 min.
			timer.schedule(waitCode, getWaitTime(times));		
		}
	}
	
	protected void sendOrderToServer(final JSONObject orderObj){
		
		if(orderObj == null || !OrderFileWrapper.getInstance().isOrderNeedNotify(orderObj)){
			return;
		}
		
		int times = OrderFileWrapper.getInstance().getOrderNotifyTimes(orderObj);
		// The attempt is counted and saved before the request, so it counts even if no response
		// ever arrives.
		times++;
		PluginHelper.LogI( LOG_TAG, "pollOrderToServer tiems:"+times );
		OrderFileWrapper.getInstance().setOrderNotifyTimes(orderObj,times);
		
		Hashtable<String, String> sendInfo = OrderFileWrapper.getInstance().getOrderSendInfo(orderObj);
		
		if(sendInfo == null){
			LogD("sendInfo is empty");
			return;
		}
		
		LogD( "sendInfo: "+sendInfo.toString());		
		LogD( "server_url: " + sendInfo.get("server_url"));
		
		PluginHelper.pluginHttp(mContext, sendInfo, new SdkHttpListener() {
			
			@Override
			public void onResponse(String response) {
				LogD("sendOrderToServer response:"+response);
					
				try 
				{
					String status = new JSONObject(response).getString("status");
					// Any status other than "ok" sets CODE_STATUSERROR, and isOrderNeedNotify then
					// rejects the order, which ends its retries.
					if("ok".equalsIgnoreCase( status )){
						//the notify is success, delete it
						OrderFileWrapper.getInstance().deleteOrderFromFile(orderObj);
					}else{
						//set error message in order
						OrderFileWrapper.getInstance().setOrderError(orderObj, OrderFileWrapper.CODE_STATUSERROR, response);
					}
				}catch (Exception e) {
					LogE("onResponse error", e);
					e.printStackTrace();
					OrderFileWrapper.getInstance().setOrderError(orderObj, OrderFileWrapper.CODE_JSONERROR, e.toString());
					pollOrderToServer(orderObj);
				}
			}
		
			@Override
			public void onError() {
				//send error exception to file. 
				LogD("sendOrderToServer onError");
				OrderFileWrapper.getInstance().setOrderError(orderObj, OrderFileWrapper.CODE_ONERROR, "onError");
				pollOrderToServer(orderObj);
			}
		});
	}
	
	
	/**
	 * Returns a delay in milliseconds for an attempt count. Counts of 0 and above 9 get one
	 * minute.
	 */
	protected int getWaitTime(int times){
		switch(times)
		{
			case 0:
				return 60*1000;
			case 1:
				return 500;
			case 2:
				return 1*1000;
			case 3:
				return 10*1000;
			case 4:
				return 30*1000;
			case 5:
				return 1*60*1000;
			case 6:
				return 2*60*1000; 
			case 7:
				return 5*60*1000;
			case 8:
				return 10*60*1000;
			case 9:
				return 10*60*1000;
			default:
				return 1*60*1000;
		}
	}

	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
			e.printStackTrace();
		}
	}
}
