/*
 * Stand-in for the Facebook SDK's GraphRequest. The social graph here knows only the logged-in user: a request
 * needs the current access token and names the user ("me" or the user's id) as its node. A GET answers the
 * user's id, the token's permissions for the edge "permissions" and no data for other edges; a POST answers the
 * id of a new object of the user's, a DELETE success. The answer comes on the main thread, after the call.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback, String version) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(104,
                    "An access token is required to request this resource.", "Log in to Facebook and try again."));
        }
        String userId = accessToken.getUserId();
        String[] path = graphPath.replaceFirst("^/", "").split("/");
        if (!path[0].equals("me") && !path[0].equals(userId)) {
            return new GraphResponse(null, new FacebookRequestError(803,
                    "Some of the aliases you requested do not exist: " + path[0], null));
        }
        switch (httpMethod) {
            case GET:
                if (path.length == 1) {
                    return new GraphResponse("{\"id\":\"" + userId + "\"}", null);
                }
                StringBuilder data = new StringBuilder();
                if (path[1].equals("permissions")) {
                    for (String permission : accessToken.getPermissions()) {
                        data.append(data.length() == 0 ? "" : ",")
                                .append("{\"permission\":\"").append(permission).append("\",\"status\":\"granted\"}");
                    }
                }
                return new GraphResponse("{\"data\":[" + data + "]}", null);
            case POST:
                return new GraphResponse("{\"id\":\"" + userId + "_" + new Random().nextInt(Integer.MAX_VALUE) + "\"}", null);
            default:
                return new GraphResponse("{\"success\":true}", null);
        }
    }
}
