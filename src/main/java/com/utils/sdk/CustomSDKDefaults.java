/*
 * Static default behaviour for SdkHost calls: callPhone opens the dialer, and callExit schedules a
 * PressBackTask on the GL thread. The payment, event and remaining lifecycle hooks have empty
 * bodies, so calls through them do nothing. Only callExit passes the host argument on.
 */
package com.utils.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.hourgames.hazed.AppActivity;

public final class CustomSDKDefaults {

    public static void callPhone(SdkHost host, String strTel) {
        // ACTION_DIAL fills in the number in the dialer without placing the call, and
        // FLAG_ACTIVITY_NEW_TASK starts the dialer as a new task.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strTel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppActivity.instance.startActivity(intent);
    }

    public static void callExit(SdkHost host) {
        AppActivity.instance.glView.runOnGLThread(new PressBackTask(host));
    }

    public static void aliPay(SdkHost host, String extInfo) {
    }

    public static void wechatPay(SdkHost host, String strOrderNo, String commodityName, String price,
                          String notifyUrl, String currency, String eventItems) {
    }

    public static void setEvent(SdkHost host, String event1, String event2, String event3) {
    }

    public static void onNewIntent(SdkHost host, Intent intent) {
    }

    public static void onConfigurationChanged(SdkHost host, Configuration newConfig) {
    }

    public static void onRequestPermissionsResult(SdkHost host, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onStart(SdkHost host) {
    }

    public static void onRestart(SdkHost host) {
    }

    public static void onPause(SdkHost host) {
    }

    public static void onStop(SdkHost host) {
    }

    public static void onDestroy(SdkHost host) {
    }

}
