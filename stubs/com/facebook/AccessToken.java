package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the signed-in user's token.
 * None is current unless a test's own call sets one, so the service answers "not signed in".
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    /** No Facebook server is reachable here: the current token stays as it is. */
    public static void refreshCurrentAccessTokenAsync() {
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
