package net.garrimex.logging;

import android.util.Log;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.mvp.network.http.HttpClient;

import org.json.JSONObject;

/**
 * Sends SDK errors to the server's exception track path.
 */
public class ErrorReporter {

    /**
     * Reports a message and, when given, the throwable's stack trace.
     */
    public static void report(String message, Throwable throwable) {
        send(message, throwable != null ? Log.getStackTraceString(throwable) : "");
    }

    /**
     * Reports an error code.
     */
    public static void report(int code) {
        send(String.valueOf(code), "");
    }

    private static void send(String message, String stackTrace) {
        try {
            JSONObject json = new JSONObject();
            json.put("appid", AppConfig.appId);
            json.put("uid", RequestDefaults.userId);
            json.put("message", message);
            json.put("stacktrace", stackTrace);
            HttpClient.getInstance().post(ApiUrls.exceptionTrackPath, json, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
