/*
 * Builds and sends the SDK's server calls: host list, login, enterprise server, order, and a URL
 * supplied by the caller. Each request method builds its parameters from the caller's table and
 * Wrapper.getChannelInfo. It then stores a new SdkHttpRequest in the static currentRequest and
 * wraps the caller's listener in a callback for that call. Failures while building are logged and
 * reported through listener.onError. Helpers rewrite URL domains, sign order data with an MD5
 * token, and keep an on/off switch in SharedPreferences that changes where orders are sent.
 */
package com.game.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.game.framework.NativeInvoker;
import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;
import com.game.framework.UserWrapper;
import com.game.framework.Wrapper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class SdkRequestHelper {
    /**
     * Holds the request created most recently; the host-list and enterprise calls set it back to
     * null when building fails.
     */
    static SdkHttpRequest currentRequest;
    /**
     * This is the same table object passed to requestOrder, so it also holds the fields
     * requestOrder adds and lacks uapi_secret.
     */
    static Hashtable<String, String> cachedParams = null;

    /**
     * Scans every registered plugin and returns the version of the last match for idPlugin in
     * Hashtable iteration order, or "" when nothing matches. An exception, such as a plugin
     * without an idPlugin entry, is logged and the version found so far is returned.
     */
    private static String getPluginVersion(String idPlugin) {
        String version = "";
        try {
            Hashtable<String, Hashtable<String, String>> pluginList = Wrapper.getPluginInfo();
            Iterator<String> it = pluginList.keySet().iterator();
            while (it.hasNext()) {
                String pluginName = it.next();
                Hashtable<String, String> pluginDetail = pluginList.get(pluginName);
                if (pluginDetail.get("idPlugin").equals(idPlugin)) {
                    version = pluginDetail.get("version");
                }
            }
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
        return version;
    }

    /**
     * Returns the SDK id whose idPlugin is largest by String.compareTo, which compares text, so
     * "9" beats "10". The first entry seeds the maximum. An empty vector gives "", and an id
     * missing from pluginInfos throws NullPointerException out of this method.
     */
    public static String selectSdkId(Vector<String> sdkIds, Hashtable<String, Hashtable<String, String>> pluginInfos) {
        String result = "";
        String maxIdPlugin = "";
        int i = 0;
        while (i < sdkIds.size()) {
            String sdkId = sdkIds.get(i);
            String idPlugin = pluginInfos.get(sdkId).get("idPlugin");
            if (i == 0 || idPlugin.compareTo(maxIdPlugin) > 0) {
                maxIdPlugin = idPlugin;
                result = sdkId;
            }
            i++;
        }
        PluginHelper.logD("idSDK:", maxIdPlugin);
        return result;
    }

    public static void requestHostList(Context context, SdkHttpListener listener) {
        try {
            Hashtable<String, String> channelInfoTable = Wrapper.getChannelInfo();
            Hashtable<String, String> params = new Hashtable<>();
            params.put("uapi_key", channelInfoTable.get("uApiKey"));
            currentRequest = new SdkHttpRequest(context);
            // The host-list URL keeps its path but takes the channel's standby domain; see
            // replaceDomain.
            String url = replaceDomain(ApiUrls.hostListUrl, channelInfoTable.get("standby_domain_name"));
            currentRequest.execute(new InitCallback(listener, context), params, url);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            listener.onError();
            currentRequest = null;
        }
    }

    public static void requestLogin(Context context, Hashtable<String, String> hashtable, SdkHttpListener listener) {
        try {
            Hashtable<String, String> channelInfoTable = Wrapper.getChannelInfo();
            String gameServerUrl = UserWrapper.getNativeLoginServerIP();
            // The caller's table is changed in place: server_url is dropped, and the request goes
            // to the native login server address instead.
            if (hashtable.containsKey("server_url")) {
                hashtable.remove("server_url");
            }
            hashtable.put("framework_version", NativeInvoker.getFrameworkVersion());
            if (hashtable.containsKey("plugin_id")) {
                hashtable.put("plugin_version", getPluginVersion(hashtable.get("plugin_id")));
            } else {
                hashtable.put("plugin_version", "2.2.5");
            }
            Hashtable<String, String> serverExt = UserWrapper.getNativeLoginInfo();
            JSONObject loginExtParam = new JSONObject();
            Iterator<String> it = serverExt.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // server_url and server_id are left out of this JSON; server_id is sent as its own
                // field just below.
                if (!key.equals("server_url") && !key.equals("server_id")) {
                    loginExtParam.put(key, serverExt.get(key));
                }
            }
            hashtable.put("server_ext_for_login", loginExtParam.toString());
            String gamerServerId = UserWrapper.getNativeLoginServerID();
            hashtable.put("server_id", gamerServerId);
            String serverExtForClient = channelInfoTable.get("serverExtForClient");
            if (serverExtForClient == null) {
                serverExtForClient = "";
            }
            hashtable.put("server_ext_for_client", serverExtForClient);
            // The log runs before the keys and the secret are added, so this log line does not
            // contain them.
            PluginHelper.logD("Util", "send:" + hashtable.toString());
            hashtable.put("private_key", channelInfoTable.get("private_key"));
            hashtable.put("uapi_key", channelInfoTable.get("uApiKey"));
            hashtable.put("uapi_secret", channelInfoTable.get("uApiSecret"));
            currentRequest = new SdkHttpRequest(context);
            currentRequest.execute(new LoginCallback(listener), hashtable, gameServerUrl);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            listener.onError();
        }
    }

    public static void verifyPrivateKey(String signature) {
        Hashtable<String, String> channelInfoTable = Wrapper.getChannelInfo();
        // System.exit stops the whole app, not only the SDK. Channel "999999", or a channel
        // without a private_key, skips the check.
        if (!Wrapper.getChannelId().equals("999999") && channelInfoTable.containsKey("private_key") && !signature.equals(channelInfoTable.get("private_key"))) {
            PluginHelper.logE("check", " the params(appKey、appSecret、privateKey) are wrong ");
            System.exit(0);
        }
    }

    public static void requestEnterpriseServer(Context context, SdkHttpListener listener) {
        try {
            Hashtable<String, String> channelInfoTable = Wrapper.getChannelInfo();
            String domainUrl = "";
            // The domain comes from domainNameOfEE when it is present and non-empty, and otherwise
            // from the scheme and host of order_url. With neither, domainUrl stays "" and is still
            // passed to replaceDomain.
            if (channelInfoTable.containsKey("domainNameOfEE") && !channelInfoTable.get("domainNameOfEE").isEmpty()) {
                domainUrl = channelInfoTable.get("domainNameOfEE");
            } else {
                PluginHelper.logD("Util", "please go to Client to set up the enterprise edition of the domain name");
                if (channelInfoTable.containsKey("order_url") && !channelInfoTable.get("order_url").isEmpty()) {
                    domainUrl = extractDomain(channelInfoTable.get("order_url"));
                }
            }
            Hashtable<String, String> params = new Hashtable<>();
            params.put("uapi_key", channelInfoTable.get("uApiKey"));
            params.put("private_key", channelInfoTable.get("private_key"));
            currentRequest = new SdkHttpRequest(context);
            String url = replaceDomain(ApiUrls.enterpriseUrl, domainUrl);
            currentRequest.execute(new EnterpriseCallback(listener), params, url);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            listener.onError();
            currentRequest = null;
        }
    }

    public static void requestOrder(Context context, Hashtable<String, String> hashtable, SdkHttpListener listener) {
        // Caches the caller's table itself, before it is changed below.
        cachedParams = hashtable;
        try {
            hashtable.put("framework_version", NativeInvoker.getFrameworkVersion());
            if (hashtable.containsKey("plugin_id")) {
                hashtable.put("plugin_version", getPluginVersion(hashtable.get("plugin_id")));
            } else {
                hashtable.put("plugin_version", "2.2.5");
            }
            Hashtable<String, String> channelInfoTable = Wrapper.getChannelInfo();
            // Removing uapi_secret here keeps it out of both the JSON and the token.
            if (hashtable.containsKey("uapi_secret")) {
                hashtable.remove("uapi_secret");
            }
            PluginHelper.logD("Util", "send:" + hashtable.toString());
            // uapi_key is added after logging but before the JSON and token are built, so it is
            // part of both.
            hashtable.put("uapi_key", channelInfoTable.get("uApiKey"));
            JSONObject json = new JSONObject(hashtable);
            // json_data is the whole table as one JSON object, Base64-encoded without line breaks;
            // getBytes uses the platform default charset.
            String base64 = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
            // Token: MD5 of the values in key order followed by the private key.
            String[] keys = new String[hashtable.size()];
            int i = 0;
            Object[] objects = hashtable.keySet().toArray();
            for (int i2 = 0; i2 < objects.length; i2++) {
                keys[i2] = objects[i2].toString();
            }
            // Sorting makes the token independent of Hashtable iteration order. For {b=2, a=1} the
            // joined string is "12", and the private key follows it.
            Arrays.sort(keys);
            StringBuffer sb = new StringBuffer();
            while (i < keys.length) {
                sb.append(hashtable.get(keys[i]));
                i++;
            }
            String token = md5Hex(sb.append(channelInfoTable.get("private_key")).toString());
            Hashtable<String, String> params = new Hashtable<>();
            params.put("token", token);
            params.put("json_data", base64);
            params.put("flag", "custom");
            currentRequest = new SdkHttpRequest(context);
            if (channelInfoTable.containsKey("order_url") && !channelInfoTable.get("order_url").isEmpty()) {
                // This writes the static ApiUrls.orderUrl, so the channel's order_url stays in
                // effect for later calls too.
                ApiUrls.orderUrl = channelInfoTable.get("order_url");
            }
            // When the stored switch is "on", hb_switch=on is sent and the order URL takes the
            // standby domain. Because the static field is reassigned, the swap also carries over
            // to later orders.
            if (getSwitchStatus().equals("on")) {
                params.put("hb_switch", "on");
                ApiUrls.orderUrl = replaceDomain(ApiUrls.orderUrl, channelInfoTable.get("standby_domain_name"));
            }
            PluginHelper.logD("SERVER_URL_GET_ORDER", ApiUrls.orderUrl);
            currentRequest.execute(new OrderCallback(context, listener), params, ApiUrls.orderUrl);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            listener.onError();
        }
    }

    /**
     * Returns the saved value, "off" when nothing was saved, or "" when reading fails.
     */
    public static String getSwitchStatus() {
        String status = "";
        try {
            SharedPreferences commonSettings = PluginWrapper.getContext().getSharedPreferences("switch", Context.MODE_PRIVATE);
            status = commonSettings.getString("status", "off");
            PluginHelper.logD("SharedPreferences", status);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
        return status;
    }

    public static void saveSwitchStatus(String status) {
        try {
            PluginHelper.logD("SharedPreferences", status);
            SharedPreferences commonSettings = PluginWrapper.getContext().getSharedPreferences("switch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = commonSettings.edit();
            editor.putString("status", status);
            editor.commit();
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
    }

    public static String replaceDomain(String oldurl, String newbackurl) {
        String strNewurl = oldurl;
        try {
            if (!newbackurl.startsWith("http")) {
                newbackurl = "https://" + newbackurl;
            }
            if (newbackurl.endsWith("/")) {
                newbackurl = newbackurl.substring(0, newbackurl.length() - 1);
            }
            // Group 1 is the scheme and group 2 runs up to the first '/'. Group 3 is the rest up
            // to any '#', so a fragment is dropped. extractDomain uses the same pattern.
            Pattern p = Pattern.compile("([a-zA-Z]+://)([^//]+)([^#]*)");
            Matcher m = p.matcher(strNewurl);
            while (m.find()) {
                if (newbackurl != null) {
                    strNewurl = newbackurl + m.group(3);
                }
            }
            PluginHelper.logD("replaceDomain", strNewurl);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
        return strNewurl;
    }

    public static void requestFromServerUrl(Context context, Hashtable<String, String> hashtable, SdkHttpListener listener) {
        try {
            // A missing server_url passes a null URL to execute. The key is removed so it is not
            // also sent as a parameter.
            String serverUrl = hashtable.get("server_url");
            hashtable.remove("server_url");
            currentRequest = new SdkHttpRequest(context);
            PluginHelper.logD("Util", "send:" + hashtable.toString());
            currentRequest.execute(new ServerUrlCallback(listener), hashtable, serverUrl);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
            listener.onError();
        }
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as hex, two lowercase digits per byte. If MD5 or
     * UTF-8 is unavailable, the input is returned unhashed.
     */
    private static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(message.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (byte b : array) {
                // Masking gives the unsigned value and the zero pads single digits: byte -1
                // becomes 255, "ff", and byte 10 becomes "0a".
                int b2 = b & 255;
                if (b2 < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b2));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            PluginHelper.logE("Util", "", e);
            return message;
        }
    }

    private static String extractDomain(String originalDomain) {
        String result = "";
        try {
            Pattern p = Pattern.compile("([a-zA-Z]+://)([^//]+)([^#]*)");
            Matcher m = p.matcher(originalDomain);
            while (m.find()) {
                result = m.group(1) + m.group(2);
            }
            PluginHelper.logD("getDomain", result);
        } catch (Exception e) {
            PluginHelper.logE("Util", "", e);
        }
        return result;
    }
}
