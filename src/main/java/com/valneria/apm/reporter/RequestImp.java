/*
 * Uploads a report zip file to a collection URL by HTTP POST. The singleton takes its URL from the
 * first Context it is given: a decoded default constant, replaced by a manifest meta-data value if
 * one exists. report looks for the zip in app-private storage, sends it through request, then
 * deletes it. request runs the retry and redirect loop. It uses getHttpUrlConnection to configure
 * each connection and executePost to send the headers and file. On status 200 it saves the
 * response headers and returns the body read by readResponse.
 */
package com.valneria.apm.reporter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.valneria.apm.apm.ApmConstants;
import com.valneria.apm.util.FileUtil;
import com.valneria.apm.util.PerfLog;
import com.valneria.apm.util.TextUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RequestImp {
    /**
     * Timeouts are in milliseconds: 30 s to connect and 10 s for each read.
     */
    public static final int CONNECT_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 10000;

    /**
     * RETRY_TIMES caps the POST attempts in one request call. RETRY_PERIOD is the base backoff in
     * milliseconds.
     */
    public static final int RETRY_TIMES = 1;
    public static final int RETRY_PERIOD = 10000;

    public static final int MAX_REDIRECT_TIMES = 1;

    private static RequestImp instance = null;
    private String url = "NA";
    protected Context mContext = null;

    /**
     * Holds the headers of the most recent 200 response, first value per name. It is null until
     * then, and a later failed request leaves the old value in place.
     */
    public Map<String, String> responseHeaders = null;

    private RequestImp(Context context) {
        this.mContext = context;
        this.url = TextUtil.decode(ApmConstants.DEFAULT_TARGET_URL);
        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getString returns the decoded default when the manifest has no entry for
                // this key; with no meta-data at all, the default stays.
                if (info.metaData != null) {
                    this.url = info.metaData.getString(ApmConstants.TARGET_URL, this.url);
                }
                PerfLog.debug("getManifestTargetURL: " + this.url);
            } catch (PackageManager.NameNotFoundException e) {
                PerfLog.debug("getManifestTargetURL " + e.getMessage());
            }
        }
    }

    /**
     * Only the first call's Context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static RequestImp getInstance(Context context) {
        if (instance == null) {
            instance = new RequestImp(context);
        }
        return instance;
    }

    /**
     * Only the first value of each header name is kept. The result is null, not an empty map, when
     * the connection reports no headers. HttpURLConnection lists the status line under a null key,
     * and the HashMap keeps it under null.
     */
    private Map<String, String> getResponseHeaders(HttpURLConnection conn) {
        Map<String, String> responseHeaders = new HashMap<String, String>();
        Map<String, List<String>> headers = conn.getHeaderFields();
        if (headers == null || headers.size() == 0) {
            return null;
        }
        for (String key : headers.keySet()) {
            List<String> values = headers.get(key);
            if (values == null || values.size() < 1) {
                continue;
            }
            responseHeaders.put(key, values.get(0));
        }
        return responseHeaders;
    }

    /**
     * Returns false until getInstance has built the instance.
     */
    public static boolean reportByValneRia() {
        if (instance != null) {
            return instance.report();
        }
        return false;
    }

    /**
     * Returns the connection with the body written but no response read, so the caller must read
     * the status code and disconnect. Returns null on any failure. Each extra header value is
     * URL-encoded as UTF-8, so "a b" is sent as "a+b".
     */
    protected HttpURLConnection executePost(String destUrl, File file, Map<String, String> requestProperty) {
        if (destUrl == null) {
            PerfLog.error("destUrl is null.");
            return null;
        }
        HttpURLConnection conn = getHttpUrlConnection(destUrl);
        if (conn == null) {
            PerfLog.error("Failed to get HttpURLConnection object.");
            return null;
        }
        FileInputStream fis = null;
        try {
            conn.setRequestProperty("wup_version", "3.0");
            if (requestProperty != null && requestProperty.size() > 0) {
                for (Map.Entry<String, String> entry : requestProperty.entrySet()
                        ) {
                    PerfLog.debug("key = " + entry.getKey() + ", value = " + entry.getValue());
                    conn.setRequestProperty(entry.getKey(),
                            URLEncoder.encode(entry.getValue(), "utf-8"));
                }
            }

            // getOutputStream connects, and request properties can no longer be set after that, so
            // all headers must be added before this line.
            OutputStream outputStream = conn.getOutputStream();
            fis = new FileInputStream(file);

            // maybe empty
            if (file == null) {
                outputStream.write(0);
            } else {
                PerfLog.debug("outputStream.write...");
                byte[] buffer = new byte[1024];
                int len;
                int done = 0;
                // Copies the file in 1 KB chunks, and done totals the bytes for the log; a
                // 2500-byte file goes out as 1024, 1024 and 452.
                while ((len = fis.read(buffer)) != -1) {
                    done += len;
                    outputStream.write(buffer, 0, len);
                }
                PerfLog.info(destUrl + " outputStream.write done, totalSz: " + done);
            }
            return conn;
        } catch (Throwable t) {
            PerfLog.error("Failed to upload, please check your network. " + t.getMessage());
            conn.disconnect();
        } finally {
            // Closing the file in finally releases it even when a write throws. The output stream
            // stays with the connection.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Automatic redirects are turned off so request can count and follow them itself. Caching is
     * off so every upload reaches the server.
     */
    protected HttpURLConnection getHttpUrlConnection(String targetUrl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(targetUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(false);
        } catch (Throwable t) {
            PerfLog.error(t.getMessage());
            return null;
        }
        return conn;
    }

    /**
     * 301, 302, 303 and 307 count as redirects; any other code, 308 included, does not.
     */
    protected boolean isRedirect(int ret) {
        return ret == HttpURLConnection.HTTP_MOVED_PERM ||
                ret == HttpURLConnection.HTTP_MOVED_TEMP ||
                ret == HttpURLConnection.HTTP_SEE_OTHER ||
                ret == 307;
    }

    /**
     * For non-200 codes it reads the error stream, so the server's error body can still be
     * returned. The stream is read until read returns no bytes.
     */
    protected byte[] readResponse(HttpURLConnection conn) {
        if (conn == null) {
            return null;
        }
        BufferedInputStream bis = null;
        try {
            InputStream is;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }

            bis = new BufferedInputStream(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            return baos.toByteArray();
        } catch (Throwable t) {
            PerfLog.warn(t.getMessage());
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    public boolean report() {
        if (mContext == null) {
            return false;
        }
        boolean success = false;
        if (FileUtil.fileExists(mContext, ApmConstants.REPORT_ZIP_PATH)) {
            File zipFile = mContext.getFileStreamPath(ApmConstants.REPORT_ZIP_PATH);
            byte[] response = request(this.url, zipFile, new HashMap<String, String>());
            // The zip is deleted whether or not the upload succeeded, so a failed report is
            // dropped, not kept for a later call.
            zipFile.delete();
            if (response != null) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Returns the 200 body. It returns null for a missing URL, failed posts, non-redirect error
     * codes, or a redirect with no Location header.
     */
    public byte[] request(String destUrl, File file, Map<String, String> requestProperty) {
        if (destUrl == null) {
            PerfLog.error("reportByValneRia, Failed for no URL.");
            return null;
        }
        int tryTimes = 0;
        int redirectedTimes = 0;
        boolean redirecting = false;
        String targetUrl = destUrl;
        while (tryTimes < RETRY_TIMES && redirectedTimes <= MAX_REDIRECT_TIMES) {
            if (redirecting) {
                // A redirect is followed at once and does not count as a try
                redirecting = false;
            } else if (++tryTimes > 1) {
                PerfLog.debug("try time: " + tryTimes);
                // Before the second and later attempts it waits nextInt(10000) + 10000, which is
                // 10000 to 19999 ms.
                SystemClock.sleep(new Random(System.currentTimeMillis()).nextInt(RETRY_PERIOD) + RETRY_PERIOD);
            }
            HttpURLConnection conn = executePost(targetUrl, file, requestProperty);
            if (conn == null) {
                PerfLog.error("Failed to execute post.");
                // A failed post has already used its attempt, because tryTimes was incremented
                // before the post.
                continue;
            }
            try {
                // A code that is neither 200 nor a redirect takes neither branch, and the loop
                // moves on to its next attempt.
                int ret = conn.getResponseCode();
                PerfLog.info("ret code " + ret);
                if (ret == HttpURLConnection.HTTP_OK) {
                    responseHeaders = getResponseHeaders(conn);
                    return readResponse(conn);
                } else if (isRedirect(ret)) {
                    String location = conn.getHeaderField("Location");
                    if (location == null) {
                        PerfLog.error("Failed to redirect: %d" + ret);
                        return null;
                    }
                    ++redirectedTimes;
                    targetUrl = location;
                    PerfLog.info("redirect code: " + ret + " ,to: " + location);
                    // Resetting tryTimes gives the new Location a full set of attempts, and only
                    // redirectedTimes limits how many redirects are followed.
                    tryTimes = 0;
                    redirecting = true;
                }
            } catch (IOException e) {
                PerfLog.error(e.getMessage());
            } finally {
                try {
                    // On success this runs after readResponse has already built the returned byte
                    // array, because the return value is computed before finally runs.
                    conn.disconnect();
                } catch (Throwable t) {
                    // do nothing here
                }
            }
        }
        return null;
    }

}
