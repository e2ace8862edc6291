/*
 * Receives Firebase Cloud Messaging callbacks and forwards each one to PushWrapper.onActionResult,
 * with PushFirebase.getmAdapter() as the target. A refreshed registration token is passed on as a
 * plain string with code 60000. Each incoming message is flattened into one JSON object and passed
 * on with code 0. When the message has a notification part, its fields are also copied into a
 * nested object and posted as a system notification whose channel id is the message id.
 */
package com.game.framework;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String LOG_TAG = "MyFirebaseMessagingService";

	@Override
	public void onNewToken(String token) {
        try {
            LogD("Refreshed token: " + token);
        }catch (Exception e){
            LogD("Refreshed token: err" + e.getMessage());
        }

        // Code 60000 keeps a token update apart from a message result, which uses code 0.
        PushWrapper.onActionResult(PushFirebase.getmAdapter(), 60000, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LogD("From: " + remoteMessage.getFrom());

        // Created outside the try, so any fields added before a JSONException are still forwarded
        // at the end.
        JSONObject messageJson = new JSONObject();

		try
		{
			Map<String, String> data = remoteMessage.getData();

			LogD( "Message data payload: " + data);

			// JSONObject.put with a null value removes the key rather than storing it. A message
			// without an id therefore has no "messageId" here, and the getString call further down
			// throws, which skips the notification.
			messageJson.put("messageId", remoteMessage.getMessageId());
			messageJson.put("messageType", remoteMessage.getMessageType());
			messageJson.put("from", remoteMessage.getFrom());
			messageJson.put("to", remoteMessage.getTo());
			messageJson.put("sentTime", remoteMessage.getSentTime());
			messageJson.put("ttl", remoteMessage.getTtl());
			messageJson.put("collapseKey", remoteMessage.getCollapseKey());

			// An empty data map leaves out the "data" key rather than adding an empty object.
			if (remoteMessage.getData().size() > 0) {
				messageJson.put("data", toJson(remoteMessage.getData()));
			}

			//get notification params
			final RemoteMessage.Notification notification = remoteMessage.getNotification();
			// Data-only messages skip this block, so nothing is posted and only the flattened
			// fields are forwarded.
			if (notification != null) {
					JSONObject notificationJson = new JSONObject();
					LogD("Message packagename : " + getPackageName());
					LogD("Message getBody : " + notification.getBody());
					LogD("Message getClickAction : " + notification.getClickAction());

					notificationJson.put("body", notification.getBody());
					notificationJson.put("bodyLocalizationArgs", notification.getBodyLocalizationArgs() == null ? null
							: new JSONArray(Arrays.asList(notification.getBodyLocalizationArgs())));
					notificationJson.put("bodyLocalizationKey", notification.getBodyLocalizationKey());
					notificationJson.put("clickAction", notification.getClickAction());
					notificationJson.put("color", notification.getColor());
					notificationJson.put("icon", notification.getIcon());
					notificationJson.put("sound", notification.getSound());
					notificationJson.put("tag", notification.getTag());
					notificationJson.put("title", notification.getTitle());
					notificationJson.put("titleLocalizationArgs", notification.getTitleLocalizationArgs() == null ? null
							: new JSONArray(Arrays.asList(notification.getTitleLocalizationArgs())));
					notificationJson.put("titleLocalizationKey", notification.getTitleLocalizationKey());
					// Copies the id so sendNotification can use it as the channel id. If the id is
					// absent, getString throws a JSONException, and neither the nested object nor
					// a notification is produced.
					notificationJson.put("messageId", messageJson.getString("messageId"));
					messageJson.put("notification", notificationJson);
					// sendNotification catches its own exceptions, so a failure there never stops
					// the result from being forwarded.
					sendNotification(notificationJson);
			}
		}
		catch (JSONException e) {
			LogE("exception", e);
		}

        // Always reached, even after a JSONException, so the listener may receive a partial
        // object.
        PushWrapper.onActionResult(PushFirebase.getmAdapter(), 0, messageJson.toString());
    }

    /**
     * Copies each map entry as a string value. A JSONException stops the loop and returns the
     * entries copied so far.
     */
    private JSONObject toJson(Map<String, String> map) {
        final JSONObject json = new JSONObject();
        try {
            final Set<String> keys = map.keySet();
            for (String key : keys) {
                json.put(key, map.get(key));
            }
        } catch (JSONException e) {
           LogE("toJson", e);
        }
        return json;
    }

    /**
     * A missing "title" or "body" key (left out because its value was null) makes get throw. The
     * catch below only logs it, so no notification appears.
     */
    private void sendNotification(JSONObject notificationJson) {
        try
        {
            LogD("notificationJson is " + notificationJson.toString());

            String channelId = notificationJson.getString("messageId");

            // An empty id cannot name a channel, so the method returns without posting anything.
            if(TextUtils.isEmpty(channelId))
                return;

			Intent intent = new Intent();
			// Names the activity class by string within this package, so no compile-time reference
			// to it is needed.
			intent.setClassName(getPackageName(), "com.game.framework.unity.MainActivity");

			// Every call uses request code 0 with FLAG_UPDATE_CURRENT, so all notifications share
			// one PendingIntent, which is updated rather than duplicated. Android 12 and later
			// need a mutability flag.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

			notificationBuilder.setContentTitle(notificationJson.get("title").toString());
			notificationBuilder.setContentText(notificationJson.get("body").toString());

			// The small icon is looked up by resource name at run time from the app's drawables.
			notificationBuilder.setSmallIcon(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()));
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
			notificationBuilder.setContentIntent(pendingIntent);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// Channels exist only from API 26 on. Because the channel id is the message id, each
			// message creates its own channel titled "notification".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel( channelId,
						"notification",
						NotificationManager.IMPORTANCE_HIGH);

				notificationManager.createNotificationChannel(channel);
			}

			// Every message uses notification id 0, so a new notification replaces one that is
			// still showing.
			notificationManager.notify(0,notificationBuilder.build());

            LogD("notificationJson send end");
        }
        catch (Exception e) {
            LogD("notificationJson err is " + e.toString());
        }
    }


	public void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		}
		else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	/**
	 * Catches anything thrown by PluginHelper.LogD, so logging cannot break message handling.
	 */
	public void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

}
