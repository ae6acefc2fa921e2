// Stand-in for the Facebook SDK's GraphRequest: every request answers with an error response and no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

/**
 * newMeRequest ignores the access token here, whereas the SDK sends the request with that token.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(GraphJSONObjectCallback callback) { this.callback = callback; }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void executeAsync() {
        GraphResponse response = new GraphResponse("Graph API not available (fields=" + (parameters == null ? null : parameters.getString("fields")) + ")");
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(null, response));
    }
}
