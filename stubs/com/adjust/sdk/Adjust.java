package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adjust SDK (ads attribution, not served here): events are recorded here, as
 * "environment appToken: event", instead of being sent. Events tracked before onCreate have no
 * app token to report under and are dropped.
 */
public class Adjust {
    private static AdjustConfig config;
    private static String pushToken;
    private static final List<String> tracked = new ArrayList<>();

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config != null) {
            tracked.add(config.environment + " " + config.appToken + ": " + event);
        }
    }

    public static synchronized void setPushToken(String token, Context context) {
        pushToken = token;
    }

    /** The events tracked so far, oldest first. */
    public static synchronized List<String> getTrackedEvents() {
        return new ArrayList<>(tracked);
    }

    /** The push token last set. */
    public static synchronized String getPushToken() {
        return pushToken;
    }
}
