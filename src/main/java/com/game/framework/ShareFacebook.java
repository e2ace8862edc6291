/*
 * Exposes Facebook sharing through InterfaceShare. The constructor hands the framework parameters
 * to FacebookWrapper.initSDK on the main thread. share later dispatches on the numeric mediaType
 * field to photo, link, video or mixed-media builders that show content through the wrapper's
 * ShareDialog. Input problems are reported through actionResult, which forwards a code and message
 * to ShareWrapper with this adapter. When storage permission is missing for a photo or video
 * share, the request is parked in saveShareInfo and GoOnShare replays it. i17Bind logs in with
 * Facebook and posts the user id and token to a binding service on a background thread, reporting
 * the outcome through actionResult.
 */
package com.game.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFacebook implements InterfaceShare{

	private static final String LOG_TAG = "ShareFacebook";
	private static final String PLUGIN_VERSION = "2.0.9"+"_"+ShareFacebook.SDK_VERSION;
	private static final String SDK_VERSION = "5.11.1";
	private static final String PLUGIN_ID = "188";
	private static ShareFacebook mInstance = null;
	private Context mContext = null;
	/**
	 * Always this instance; it is passed to initSDK and identifies the sender in
	 * ShareWrapper.onShareResult.
	 */
	private ShareFacebook mAdapter = null;
	/**
	 * The last photo or video request that waited on permission; each such request overwrites it,
	 * and it is null until the first one.
	 */
	private Hashtable<String, String> saveShareInfo;
	private boolean mDebug = false;
	
	public ShareFacebook(Context pContext) {
    	this.mContext = pContext;
    	this.mAdapter = this;
    	this.mDebug =  PluginHelper.getDebugModeStatus();
    	
    	this.configDeveloperInfo(PluginHelper.getParamsInfo());
    	
    }
	
	protected void LogE(String msg, Exception e) {
        if (null == e) {
        	PluginHelper.LogE(LOG_TAG, msg);
        }
        else {
        	PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        try {
        	PluginHelper.LogD(LOG_TAG, msg);
        }
        catch (Exception e) {
        	this.LogE("LogD error", e);
        }
    }

	private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		this.LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Both callback bodies are empty, so the result of initSDK is not acted on here.
				ILoginCallback listener = new ILoginCallback() {

					@Override
					public void onSuccessed(int code, String message) {

					}

					@Override
					public void onFailed(int code, String message) {

					}
				};
				FacebookWrapper.getInstance().initSDK(mContext, cpInfo, mAdapter,listener);

			}

		});
	}

	public void share(final Hashtable<String, String> info) {
		// info must be non-null, since toString is called before any other check.
		this.LogD("share(" + info.toString() + ") invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A missing or empty mediaType is reported with code 1 and nothing is shared.
				if(TextUtils.isEmpty(info.get("mediaType"))){
					actionResult(1,"meidaType is null");
					return;
				}
				// Values other than 1, 2, 4 and 8 match no branch and produce no callback.
				int mediaType =Integer.parseInt(info.get("mediaType"));
				LogD("mediaType="+mediaType);
				if(mediaType ==1){
					LogD("分享本地图片");
					// When permission is still needed, the request is saved and the system prompt
					// is shown; sharing resumes only when GoOnShare is called.
					if(checkPermission()){
						saveShareInfo = info;
						FacebookWrapper.getInstance();
						// The cast requires mContext to be an Activity.
						ActivityCompat.requestPermissions((Activity)mContext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},FacebookWrapper.WRITE_PERMISSION);
					}else{
						sharePhoto(info);
					}
				}
				else if(mediaType ==2){
					LogD("分享链接");
					shareLink(info);
				}else if(mediaType ==4){
					LogD("分享本地视频");
					if(checkPermission()){
						saveShareInfo = info;
						FacebookWrapper.getInstance();
						ActivityCompat.requestPermissions((Activity)mContext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},FacebookWrapper.WRITE_PERMISSION);
					}else{
						shareVideo(info);
					}
				}else if(mediaType ==8){
					LogD("分享多媒体");
					shareMedia(info);
				}
				
				
				
			}
		});
	}

	// Returns true when the storage permission still has to be requested; below API 23 it is
	// granted at install.
	private boolean checkPermission() {
		if(Build.VERSION.SDK_INT<23)
			return false;
		// Any result other than PERMISSION_GRANTED means the prompt is needed.
		return android.support.v4.content.ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 分享多媒体
	 * @param info
     */
	protected void shareMedia(Hashtable<String, String> info) {
		// Collects photos and videos from semicolon-separated path lists; the first missing file
		// stops the whole request with code 1.
		List<ShareMedia> shareList = new ArrayList<ShareMedia>();
		if(!(TextUtils.isEmpty(info.get("imagePath")))){
			// For example, "a.jpg;b.jpg;" splits into two paths, because String.split drops
			// trailing empty strings.
			String[] list_image = info.get("imagePath").split(";");
			for(String imageString : list_image) {
				File imageFile = new File(imageString);
				if(!imageFile.exists()) {
					actionResult(1, "image file is not exist");
					return;
				}
				Bitmap image =getimage(imageString);

				SharePhoto sharePhoto = new SharePhoto.Builder()
						.setBitmap(image)
						.build();
				shareList.add(sharePhoto);
			}
		}
		if(!TextUtils.isEmpty(info.get("videoPath"))){
			String[] list_video = info.get("videoPath").split(";");
			for(String videoString : list_video) {
				File videoFile = new File(videoString);
				if(!videoFile.exists()){
					actionResult(1, "video file is not exist");
					return;
				}

				// A file with no MediaStore row gives its file URI.
				Uri videoFileUri = queryUriForVideo(videoFile);
				ShareVideo shareVideo = new ShareVideo.Builder()
						.setLocalUrl(videoFileUri)
						.build();
				shareList.add(shareVideo);
			}
		}
		ShareMediaContent content = new ShareMediaContent.Builder()
				.addMedia(shareList)
				.build();
		FacebookWrapper.getInstance().getShareDialog().show(content, ShareDialog.Mode.AUTOMATIC);
	}

	/**
	 * 分享视频
	 * @param info
     */
	protected void shareVideo(Hashtable<String, String> info) {
		if(!TextUtils.isEmpty(info.get("videoPath"))){
			// The whole videoPath value is treated as one path; unlike the image paths, it is not
			// split on ";".
			File videoFile = new File(info.get("videoPath"));

			if(videoFile.exists()) {
				Uri videoFileUri = queryUriForVideo(videoFile);
				ShareVideo video = new ShareVideo.Builder()
						.setLocalUrl(videoFileUri)
						.build();
				ShareVideoContent content = new ShareVideoContent.Builder()
						.setVideo(video)
						.build();
				FacebookWrapper.getInstance().getShareDialog().show(content, ShareDialog.Mode.AUTOMATIC);
			}else{
				actionResult(1, "video file is not exist");
			}
		}else{
			actionResult(1,"videoPath is null");
		}
	}

	/**
	 * 分享照片
	 * @param info
     */
	protected void sharePhoto(Hashtable<String, String> info) {
		// Several images can be passed, separated by ";"; a single missing file aborts the share
		// with code 1 before any dialog is shown.
		if(!TextUtils.isEmpty(info.get("imagePath"))){
			List<SharePhoto> shareList = new ArrayList<SharePhoto>();
			String[] list_image = info.get("imagePath").split(";");
			for(String imageString : list_image) {
				File imageFile = new File(imageString);
				if(!imageFile.exists()) {
					actionResult(1, "image file is not exist");
					return;
				}
				// Each image is decoded at full resolution by getimage.
				Bitmap image =getimage(imageString);

				SharePhoto sharePhoto = new SharePhoto.Builder()
						.setBitmap(image)
						.build();
				shareList.add(sharePhoto);
			}
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhotos(shareList)
					.build();
			FacebookWrapper.getInstance().getShareDialog().show(content, ShareDialog.Mode.AUTOMATIC);
		}else{
			actionResult(1,"imagePath is null");
		}
	}

	/**
	 * 分享连接
	 * @param info
     */
	protected void shareLink(Hashtable<String, String> info) {
		// All four fields, url, title, imageUrl and text, must be non-empty; otherwise code 1 is
		// reported and no dialog is shown.
		if(TextUtils.isEmpty(info.get("url")) ||TextUtils.isEmpty(info.get("title"))||TextUtils.isEmpty(info.get("imageUrl")) ||TextUtils.isEmpty(info.get("text"))){
			actionResult(1,"incomplete parameter");
		}else{
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setQuote(info.get("title") + "\n" + info.get("text"))
					.setContentUrl(Uri.parse(info.get("url")))
					.build();
			FacebookWrapper.getInstance().getShareDialog().show(content, ShareDialog.Mode.AUTOMATIC);
		}
	}
	/**
	 * Maps a file to its MediaStore video content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI with
	 * "/42" appended, or the file's own URI when getId returns -1.
	 */
	private Uri queryUriForVideo(File f) {  
        int id = getId(f); 
        if (id == -1) { 
            return Uri.fromFile(f); 
        } 
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } 
    
    /**
     * Looks up the row whose DATA column equals the absolute path; when several rows match, the
     * last one's _ID wins. Returns -1 for a null cursor or when no row matches.
     */
    private int getId(File f) { 
    	int id = -1; 
        String[] mediaColumns = { 
                        MediaStore.Video.Media._ID, 
                        MediaStore.Video.Media.DATA, 
                        MediaStore.Video.Media.TITLE, 
                        MediaStore.Video.Media.MIME_TYPE, 
                        MediaStore.Video.Media.DISPLAY_NAME }; 
        Cursor c = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,  
                MediaStore.Video.Media.DATA + "=?", new String [] {f.getAbsolutePath() }, null); 
        if ( c == null) { 
            LogD("没有找到可播放视频文件"); 
            return -1; 
        } else { 
            if ( c.moveToFirst()) { 
                do { 
                    id = c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID)); 
                } while ( c.moveToNext()); 
            } 
            c.close(); 
            return id; 
        } 
    } 
    public boolean isFunctionSupported(String functionName) {
        boolean ret = false;
        LogD("isFunctionSupported(" + functionName + ") invoked!");
        // As in other adapters, getMethods includes inherited public methods and matching is by
        // name only.
        Method[] methods = ShareFacebook.class.getMethods();
        for(int ii=0; ii<methods.length;ii++){
            if(methods[ii].getName().equals(functionName)){
                ret = true;
                break;
            }
        }
        return ret;
    }
	@Override
	public void setDebugMode(boolean bDebug) {
		this.LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}

	@Override
	public String getPluginVersion() {
		this.LogD("getPluginVersion() invoked!");
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		this.LogD("getSDKVersion() invoked!");
		return SDK_VERSION;
	}

	/**
	 * The first decode only reads bounds and returns null; the second decode, with sample size 1,
	 * loads the full-resolution bitmap, or null if the file cannot be decoded.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;// 只解码图片边沿，获取宽高，不把它加载到内存中去
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int be = 1;//be=1表示不缩放 
		newOpts.inSampleSize = be;//设置缩放比例 
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}
    /***
	* 描述：将bitmap 转换为字节数据输出流格式。如果它的大小大于100kb，进行大小压缩。
	* @param bitmap
	* @return
     */
	private Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int options = 100;
        // Integer division means encoded output of up to 103423 bytes passes (103423 / 1024 =
        // 100), while 103424 bytes forces another pass at 10 points lower quality.
        while ( baos.toByteArray().length / 1024 > 100) {   //压缩到100k
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  
            options -= 10;
        }
		bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);

		return bitmap;
    }
	/**
	 * Called from the main thread by share and from a worker thread by i17Bind, so ShareWrapper
	 * receives results on either thread.
	 */
	public void actionResult(int code,String msg){
		LogD("actionResult( "+code+", "+msg+") invoked!");
		ShareWrapper.onShareResult(mAdapter, code, msg);
	}
	/**
	 * Logs in through FacebookWrapper, then, on success, sends the Facebook user id and login
	 * token, plus the saved i17Token, to a bind endpoint and reports 10002 or 10003.
	 */
	public void i17Bind() {
		FacebookWrapper.getInstance().simpleLogin(new ILoginCallback() {
			@Override
			public void onSuccessed(final int code, final String token) {
				LogD("code ="+code);

				// The request runs on a new thread rather than on the thread that delivers the
				// login callback.
				new Thread(){
					public void run() {
						String fbUserID = FacebookWrapper.getInstance().getUserID();
						String I17MEMBERAPPID = FacebookWrapper.getInstance().getMetaDataValue("I17MEMBERAPPID");
						String I17CASEAPPID = FacebookWrapper.getInstance().getMetaDataValue("I17CASEAPPID");
						// The app_name string resource names the SharedPreferences file, e.g.
						// "MyGame" gives "MyGamespData"; a missing i17Token reads as "".
						int resID = mContext.getResources().getIdentifier("app_name", "string", mContext.getPackageName());
						String appName = mContext.getString(resID);
						SharedPreferences preferences = mContext.getSharedPreferences(appName+"spData", Context.MODE_PRIVATE);
						String i17Token = preferences.getString("i17Token", "");
						// The body has the shape {"cmd_data":{"fbUserID":...,"fbToken":...}}.
						JSONObject cmd_data = new JSONObject();
						try {
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("fbUserID", fbUserID);
							jsonObj.put("fbToken", token);
							cmd_data.put("cmd_data", jsonObj);
						} catch (JSONException e) {
							LogE("JSONException", e);
						}
						HashMap<String,String> header = new HashMap<String, String>();
						header.put("appid", I17MEMBERAPPID);
						header.put("token", i17Token);

						// The endpoint path ends with the I17CASEAPPID meta-data value.
						String bindResponse = FacebookWrapper.getInstance().postRequset("https://test-center.example:5002/center/bind/facebook/"+I17CASEAPPID,header,cmd_data, true);
						JSONObject obj = null;
						try {
							obj = new JSONObject(bindResponse);
							// optInt defaults to 1, so only an explicit status of 0 yields 10002;
							// any other or absent status yields 10003 with the raw response, and a
							// non-JSON reply yields 10003 with the parse message.
							int appStatus = obj.optInt("status", 1);
							if(appStatus==0){
								actionResult(10002, bindResponse);
							}else{
								actionResult(10003, bindResponse);
							}
						} catch (JSONException e) {
							LogE("JSONException", e);
							actionResult(10003, e.getMessage());
						}
					};
				}.start();
			}
			@Override
			public void onFailed(int code, String message) {
				// A login failure is forwarded as 10003 with the wrapper's message.
				actionResult(10003, message);
			}
		});
		
	}
	public void GoOnShare() {
		// Replays the parked request through share, which checks the permission again before
		// sharing.
		share(saveShareInfo);
	}
}
