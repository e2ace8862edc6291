// Stand-in for Firebase Cloud Messaging's RemoteMessage (not the real one), read from the Bundle
// of extras of a delivering intent. Header extras: EXTRA_FROM "from", EXTRA_TO "google.to",
// EXTRA_MESSAGE_ID "google.message_id", EXTRA_MESSAGE_TYPE "message_type", EXTRA_SENT_TIME
// "google.sent_time" (long or numeric text), EXTRA_TTL "google.ttl" (int or numeric text),
// EXTRA_COLLAPSE_KEY "collapse_key". Keys starting with NOTIFICATION_PREFIX "gcm.notification."
// form the notification part (see Notification); getNotification() is null when there are none.
// Every other String extra, except keys starting with "google." or "gcm.", goes into getData().
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class RemoteMessage {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_TO = "google.to";
    public static final String EXTRA_MESSAGE_ID = "google.message_id";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_SENT_TIME = "google.sent_time";
    public static final String EXTRA_TTL = "google.ttl";
    public static final String EXTRA_COLLAPSE_KEY = "collapse_key";
    public static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras != null ? new Bundle(extras) : new Bundle();
    }

    public String getFrom() { return extras.getString(EXTRA_FROM); }
    public String getTo() { return extras.getString(EXTRA_TO); }
    public String getMessageId() { return extras.getString(EXTRA_MESSAGE_ID); }
    public String getMessageType() { return extras.getString(EXTRA_MESSAGE_TYPE); }
    public String getCollapseKey() { return extras.getString(EXTRA_COLLAPSE_KEY); }
    public long getSentTime() { return number(EXTRA_SENT_TIME); }
    public int getTtl() { return (int) number(EXTRA_TTL); }

    private long number(String key) {
        Object v = extras.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object v = extras.get(key);
            if (v instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals(EXTRA_FROM) && !key.equals(EXTRA_MESSAGE_TYPE)
                    && !key.equals(EXTRA_COLLAPSE_KEY)) {
                data.put(key, (String) v);
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : extras.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) return new Notification(extras);
        }
        return null;
    }

    /**
     * Notification part: NOTIFICATION_PREFIX + "title", "body", "body_loc_key", "body_loc_args"
     * (String[]), "title_loc_key", "title_loc_args" (String[]), "click_action", "color", "icon",
     * "sound", "tag".
     */
    public static class Notification {
        private final Bundle b;

        Notification(Bundle b) { this.b = b; }

        private String s(String name) { return b.getString(NOTIFICATION_PREFIX + name); }

        public String getTitle() { return s("title"); }
        public String getBody() { return s("body"); }
        public String getBodyLocalizationKey() { return s("body_loc_key"); }
        public String[] getBodyLocalizationArgs() { return b.getStringArray(NOTIFICATION_PREFIX + "body_loc_args"); }
        public String getTitleLocalizationKey() { return s("title_loc_key"); }
        public String[] getTitleLocalizationArgs() { return b.getStringArray(NOTIFICATION_PREFIX + "title_loc_args"); }
        public String getClickAction() { return s("click_action"); }
        public String getColor() { return s("color"); }
        public String getIcon() { return s("icon"); }
        public String getSound() { return s("sound"); }
        public String getTag() { return s("tag"); }
    }
}
