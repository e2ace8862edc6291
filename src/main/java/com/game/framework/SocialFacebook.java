/*
 * Adapts Facebook SDK calls to the plugin framework's InterfaceSocial. The constructor reads the
 * debug state and parameters from PluginHelper. The Graph methods (getFriends, getLikes,
 * getGroups) and facebookInvite move their work onto the main thread through PluginWrapper. Each
 * Graph callback reports back through actionResult, which passes a status code and the raw
 * response text to SocialWrapper, with this instance as the source. The sign-in, score,
 * achievement, leaderboard and debug-mode methods do nothing here. The Graph calls rely on the
 * current AccessToken and on the user ID held by FacebookWrapper.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Social Facebook SDK API wrapper Implement
 */
public class SocialFacebook implements InterfaceSocial {

	private static final String LOG_TAG = "SocialFacebook";

	private static final String SDK_VERSION = "5.11.1";
	// 自定义插件版本号
	private static final String PLUGIN_VERSION = "2.0.9" + "_" + SDK_VERSION;

	private static final String PLUGIN_ID = "188";

	/**
	 * Status codes passed to SocialWrapper through actionResult; the Graph callbacks below send
	 * only the SUCCESS values.
	 */
	private static final int SOCIAL_INVITE_SUCCESS = 20000;
	private static final int SOCIAL_INVITE_FAIL = 20001;
	private static final int SOCIAL_GET_FRIENDS_SUCCESS = 21001;
	private static final int SOCIAL_GET_FRIENDS_FAIL = 21002;
	private static final int SOCIAL_GET_LIKES_SUCCESS = 21003;
	private static final int SOCIAL_GET_LIKES_FAIL = 21004;
	private static final int SOCIAL_GET_GROUPS_SUCCESS = 21005;
	private static final int SOCIAL_GET_GROUPS_FAIL = 21006;

	/** The app context */
	private Context mContext = null;

	/** SocialFacebook plugin instance */
	private InterfaceSocial mAdapter = null;

	/** Whether in test mode */
	private boolean mDebug = false;


	private ShareDialog shareDialog;
	private CallbackManager callbackManager;

	/**
	 * Constructor
	 *
	 * @param context
	 *            the context
	 */
	public SocialFacebook(Context context) {
		this.mContext = context;
		// Kept as the source object that actionResult hands to SocialWrapper.onSocialResult.
		this.mAdapter = this;

		this.mDebug = PluginHelper.getDebugModeStatus();

		// 若PluginFactory传入开发者各种信息，进行相应配置处理
		this.configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	/**
	 * 输出异常类型的日志
	 *
	 * @param msg
	 *            带输出的日志内容
	 * @param e
	 *            日志内容关联的异常类型
	 */
	protected void LogE(String msg, Exception e) {
		// A null exception selects the two-argument PluginHelper.LogE, so callers may pass null
		// when there is nothing to attach.
		if (null == e) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	/**
	 * 输出普通类型日志
	 *
	 * @param msg
	 *            日志内容
	 */
	protected void LogD(String msg) {
		// A failure inside logging is sent to LogE, so a debug log never throws to its caller.
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	/**
	 * 配置开发参数信息
	 *
	 * @param cpInfo
	 *            开发参数信息
	 */
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// cpInfo must be non-null, because its toString is called before anything else.
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	};

	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ") invoked!");

		boolean ret = false;

		// getMethods returns every public method, inherited ones included, and only names are
		// compared. So "getFriends", the empty "signIn" and Object's "toString" all return true,
		// while the private "configDeveloperInfo" returns false.
		Method methods[] = SocialFacebook.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");

		return SDK_VERSION;
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");

		return PLUGIN_VERSION;
	}

	@Override
	public void setDebugMode(boolean debug) {

	}

	@Override
	public void signIn(){
	}
	@Override
	public void submitScore(String data, long score){
	}
	@Override
	public void unlockAchievement(Hashtable<String, String> cpInfo){
	}
	@Override
	public void showAchievements(){
	}
	@Override
	public void showLeaderboard(String data){
	}
	@Override
	public void signOut(){
	}
	/**
	 * actionResult
	 *
	 * @param status
	 *            action status(success or fail)
	 * @param data
	 *            action data
	 */
	public void actionResult(int status, String data) {
		LogD("actionResult( " + status + ", " + data + ") invoked!");
		SocialWrapper.onSocialResult(mAdapter, status, data);
	}

	public void getFriends() {
		LogD("getFriends() invoked!");

		// The request is built and started on the main thread; executeAsync returns at once and
		// onCompleted runs later with the response.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FacebookWrapper facebookWrapper = FacebookWrapper.getInstance();
				// AccessToken.getCurrentAccessToken must be non-null here, or this log line throws
				// before the request is built.
				LogD(AccessToken.getCurrentAccessToken().getPermissions().toString());
				// The Graph path is built from the stored user ID, e.g. ID "42" gives
				// "/42/friends", and a GET is sent with no extra parameters.
				GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" +
						facebookWrapper.getUserID() + "/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						LogD(response.toString());
						// The whole response text is passed on, so the receiver must look for any
						// error inside that text.
						actionResult(SOCIAL_GET_FRIENDS_SUCCESS, response.toString());
					}
				});
				request.executeAsync();
				return;
			}
		});
		return;
	};

	public void getLikes() {
		LogD("getLikes() invoked!");
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FacebookWrapper facebookWrapper = FacebookWrapper.getInstance();
				// Same flow as getFriends, but with the "/likes" edge, reporting
				// SOCIAL_GET_LIKES_SUCCESS.
				GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" +
						facebookWrapper.getUserID() + "/likes", null, HttpMethod.GET, new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						LogD(response.toString());
						actionResult(SOCIAL_GET_LIKES_SUCCESS, response.toString());
					}
				});
				request.executeAsync();
				return;
			}
		});
	}
	
	public void getGroups() {
		LogD("getGroups() invoked!");
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FacebookWrapper facebookWrapper = FacebookWrapper.getInstance();
				// Same flow as getFriends, but with the "/groups" edge, reporting
				// SOCIAL_GET_GROUPS_SUCCESS.
				GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" +
						facebookWrapper.getUserID() + "/groups", null, HttpMethod.GET, new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						LogD(response.toString());
						actionResult(SOCIAL_GET_GROUPS_SUCCESS, response.toString());
					}
				});
				request.executeAsync();
				return;
			}
		});
	}

	public void facebookInvite(final  JSONObject json) {
		// json must be non-null because it is logged here; keys missing from it are read as empty
		// strings through optString.
		LogD("facebookInvite(" + json.toString() + ") invoked!");
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				String appLinkUrl, previewImageUrl;
				appLinkUrl = json.optString("appLinkURL");
				previewImageUrl = json.optString("imageURL");
				// mContext must be an Activity for this cast; each call builds a new dialog and
				// replaces the one held in the field.
				shareDialog = new ShareDialog((Activity) mContext);
				// When the dialog cannot show link content, nothing is shown and no result is
				// reported through actionResult.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentUrl(Uri.parse(appLinkUrl))
							.setContentUrl(Uri.parse(previewImageUrl))

							.build();

					shareDialog.show(linkContent);
				}
			}
		});
	}

}
