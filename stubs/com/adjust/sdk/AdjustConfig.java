package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK (ads attribution, not served here): the app token and the
 * environment the SDK reports to; the log level is not used.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
    }
}
