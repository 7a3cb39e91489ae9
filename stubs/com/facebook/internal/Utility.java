package com.facebook.internal;

import com.facebook.FacebookException;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the Graph "me" request. No
 * Graph server is reachable here, so it fails.
 */
public class Utility {

    public interface GraphMeRequestWithCacheCallback {
        void onSuccess(JSONObject userInfo);

        void onFailure(FacebookException error);
    }

    public static void getGraphMeRequestWithCacheAsync(String accessToken, GraphMeRequestWithCacheCallback callback) {
        callback.onFailure(new FacebookException("Graph API not reachable"));
    }
}
