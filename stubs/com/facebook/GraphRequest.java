// Stand-in for the Facebook SDK class (not the real SDK): no Graph server here, so executeAsync
// answers on the main Looper with {"path":<graphPath>,"method":<method>,"data":[]}.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback { void onCompleted(GraphResponse response); }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    /**
     * This stub ignores the token and parameters and always answers with success data, unlike the
     * Facebook SDK, which sends them to the Graph API.
     */
    public void executeAsync() {
        final JSONObject json = new JSONObject();
        try {
            json.put("path", graphPath).put("method", method.name()).put("data", new JSONArray());
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(new GraphResponse(json));
            }
        });
    }
}
