/*
 * Connects a game plugin framework to the HTProtect security SDK. Construction reads developer
 * parameters. It then, on the main thread, builds a CheckHeartbeat helper, initializes HTProtect
 * and registers a heartbeat receiver, which hands server-bound packets to that helper. Game events
 * arrive as JSON, and only the role-info custom event reaches the SDK, on its own thread.
 * YiDunGetMRData queries the SDK synchronously and reports the string back through CustomWrapper
 * as this adapter.
 */
package com.game.framework;

import android.content.Context;

import com.netease.htprotect.HTPCallback;
import com.netease.htprotect.HTProtect;
import com.netease.htprotect.NetHeartBeat;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class CustomYidun implements InterfaceCustom{
	private static final String SDK_VERSION = "5.2.10.8";
	private static final String PLUGIN_VERSION = "2.1.3_" + SDK_VERSION;
	private static final String PLUGIN_ID = "936";
	private static final String LOG_TAG = "#####易盾====>";
	
	/**
	 * Result code passed to actionResult when YiDunGetMRData reports its ioctl string, so the
	 * framework can tell that result apart from others.
	 */
	private final int CALL_TRANSMISSION = 1;
	
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return PLUGIN_ID;
	}
	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return PLUGIN_VERSION;
	}
	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return SDK_VERSION;
	}

	private Context mContext = null;
	private CustomYidun mAdapter = null;
	private int mAesState = 0;
	
	public CustomYidun(Context context) {
		mContext = context;
		// mAdapter is this same instance, kept so the anonymous Runnables and callbacks can report
		// to CustomWrapper as this plugin.
		mAdapter = this;
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	
	private CheckHeartbeat curCheckHeartBeat = null;
	private String mgamekey = "";
	private String appId = "";
	private int isbind = 0;
	/**
	 * Reads yidunAppKey, yidunAppId and isbind from the parameter table. The isbind entry must be
	 * present, and any value other than "0" enables binding, so "2" gives 1. SDK setup is posted
	 * to the main thread, so it completes after the constructor has returned.
	 */
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// 只记录参数名，避免在日志中泄露易盾密钥
		LogD("configDeveloperInfo(" + cpInfo.keySet().toString() + ")invoked!");
		mgamekey = cpInfo.get("yidunAppKey");
		appId = cpInfo.get("yidunAppId");
		isbind = cpInfo.get("isbind").equals("0") ? 0 : 1;
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				LogD("创建心跳数据处理对象");
				//创建CheckHeartbeat对象
				// The helper is assigned before the receiver is registered below, in the same
				// Runnable, so heartbeat callbacks find it already set.
				curCheckHeartBeat = new CheckHeartbeat();
				//设置区分是否有绑定功能
				curCheckHeartBeat.setParams(isbind, mContext, mAdapter);
				
				//初始化易盾sdk
				LogD("易盾开始初始化");
				HTProtect.init(mContext, appId, mgamekey, 1, new HTPCallback() {			
					@Override
					public void onReceive(int retcode, String msg) {
						// Only a 200 return code is logged; the registration below does not wait
						// for this callback, so it happens whatever code init reports.
						if (retcode == 200) {
							LogD("易盾初始化成功！");
						}					
					}
				});
				LogD("开始加载Aes查找表");
				LogD("查找表状态为：" + mAesState);

				//易盾启动心跳
				LogD("易盾开启心跳数据");					
				NetHeartBeat.InfoReceiver infoReceiver = new MyInfoReceiver();
				LogD("注册心跳服务");
				//注册服务
				HTProtect.registInfoReceiver(infoReceiver);
			}
		});
  	}
	/**
	 * Receives heartbeat traffic from the SDK: type 1 data is only logged, type 2 data is also
	 * forwarded to CheckHeartbeat.doOncepack, and any other sender type is logged and otherwise
	 * ignored.
	 */
	private class MyInfoReceiver implements NetHeartBeat.InfoReceiver {
	
		// 回调函数
		@Override
		public void onReceive(int senderType, String msgData) {
			LogD("心跳回调："+msgData +"\t种类:"+senderType);
			//类型1：向客户端返回的数据
			if (senderType == 1) {
				LogD("向客户端返回的心跳数据:"+msgData);
			}
			//类型2：向服务端返回的数据
			if (senderType == 2) {
				LogD("向服务端返回的心跳数据:"+msgData);
				curCheckHeartBeat.doOncepack(msgData);
			}
		}
	}
	@Override
	public boolean isFunctionSupported(String function) {
		LogD("isSupportFunction(" + function + ") invoked!");
		boolean isSupport = false;
		// getMethods lists public methods, inherited ones included, and matching is by name only,
		// so "onPay" and also "toString" return true while the private "configDeveloperInfo"
		// returns false.
		Method[] methods = CustomYidun.class.getMethods();
		for (int i = 0; i<methods.length; i++) {
			if (methods[i].getName().equals(function)) {
				isSupport = true;
				break;
			}
		}
		return isSupport;
	}
	
	public void actionResult(int retcode, String data) {
		LogD("actionResult( " + retcode + ", " + data + ") invoked!");
		// Reports the result to the framework tagged with this plugin instance.
		CustomWrapper.onCustomResult(mAdapter, retcode, data);
	}
	
	protected static void LogE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }
	
	/**
	 * A failure inside PluginHelper.LogD is reported through LogE instead of propagating to the
	 * caller.
	 */
	public static void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

	public void onCreateRole(final JSONObject jsonExData) {
		LogD("onCreateRole(" + jsonExData.toString() + ")invoked");

        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }

        });
	}
	
	public void onEnterGame(final JSONObject jsonExData) {
		LogD("onEnterGame(" + jsonExData.toString() + ")invoked");

        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }

        });
	}
	
	public void onLogin(final JSONObject jsonExData) {
		LogD("onLogin(" + jsonExData.toString() + ")invoked");

        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }

        });
        
	}
	
	public void onPay(final JSONObject jsonExData) {
		LogD("onPay(" + jsonExData.toString() + ")invoked");

        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }

        });
	}
	
	public void onCustomEvent(final JSONObject jsonExData) {
		LogD("自定义事件设置易盾参数：(" + jsonExData.toString() + ")invoked");
		// Runs on a new thread, so the caller returns at once. Missing keys come back as empty
		// strings and serverId as 0 from optString and optInt, so an absent eventType matches
		// neither branch and nothing is sent.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				try {
					String eventType = jsonExData.optString("eventType");

					//进行角色信息上报
					if (eventType.equals("yidun_SetInfo")) {
						String roleID = jsonExData.optString("roleId");
						String roleName = jsonExData.optString("roleName");
						String roleAccount = jsonExData.optString("roleAccount");
						String roleServer = jsonExData.optString("roleServer");
						String gameJson = jsonExData.optString("gameJson");
						int serverId = jsonExData.optInt("serverId");
						
						LogD("上报角色信息：roleName=" + roleName + "\troleAccount=" + roleAccount + "\troleServer=" + roleServer + "\tserverId=" + serverId + "\tgameJson=" + gameJson.toString());
						// Any exception from this call is caught and logged below, so it never
						// reaches the event caller.
						HTProtect.setRoleInfo(roleID, roleName, roleAccount, roleServer, serverId, gameJson);
					} else if (eventType.equals("yidun_Transmission")) {
					}
				} catch (Exception e) {
					LogD("易盾上传角色信息接口调用异常，异常原因：" + e.toString());
				}
			}
		}).start();
	}

	public void YiDunGetMRData() {
		LogD("透传3.0 start");
		// Synchronous query; its string result is passed unchanged to actionResult with
		// CALL_TRANSMISSION as the code.
		String mrData = HTProtect.ioctl(8, "");
		LogD("ioctl String="+mrData);
		actionResult(CALL_TRANSMISSION, mrData);
	}
	
	public void onExit() {
		LogD("onExit()invoked");
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // 退出接口
            }
        });
	}
	
	public void onRegister(final JSONObject jsonExData) {
		LogD("onRegister(" + jsonExData + ")invoked");
        // 角色注册

        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }

        });


	}
	
	public void onLevelUp(final JSONObject jsonExData){
		LogD("onLevelUp(" + jsonExData + ")invoked");
        // 角色升级
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }

        });
	}
}
