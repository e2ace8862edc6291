// Stand-in for the Facebook SDK class (not the real SDK): toString() is "GraphResponse{<json>}"
// with plain (unescaped) slashes, e.g. GraphResponse{{"path":"/42/friends","method":"GET","data":[]}}.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    public GraphResponse(JSONObject json) { this.json = json; }

    public JSONObject getJSONObject() { return json; }

    @Override
    public String toString() { return "GraphResponse{" + String.valueOf(json).replace("\\/", "/") + "}"; }
}
