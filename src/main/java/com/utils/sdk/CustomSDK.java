/*
 * Singleton SDK host that sets up the store, Google login, Facebook and tracking helpers once, on
 * first access. Login, advertising-ID and push-token calls go to GoogleLoginHelper, while activity
 * results are offered to Facebook before Google. onCreate and onResume go to FacebookTools.
 * Payment, event, exit, phone and the other lifecycle calls are passed, with this instance as
 * host, to CustomSDKDefaults.
 */
package com.utils.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.hourgames.hazed.AppActivity;
import com.utils.sdk.Adjust.AdjustTrack;
import com.utils.sdk.garrimex.GarriMexTrack;
import com.utils.sdk.facebook.FacebookTools;
import com.utils.store.GEStoreUtils;
import com.utils.store.GoogleLoginHelper;
import com.utils.store.GooglePlayStore;

public class CustomSDK implements SdkHost {
    private static CustomSDK m_instance;

    /**
     * Creates the instance on the first call, running init before construction so the static
     * helpers are ready. Later calls return the cached instance without running init again.
     */
    public static CustomSDK GetInstance() {
        if (m_instance == null) {
            init();
            m_instance = new CustomSDK();
        }
        return m_instance;
    }

    private static void init() {
        GEStoreUtils.init(new GooglePlayStore());
        GoogleLoginHelper.init(AppActivity.instance);
        FacebookTools.init();
        GarriMexTrack.init();
        AdjustTrack.init();
        AdjustTrack.initAdjust();
    }

    public static void SetAdjustToken(String token) {
        AdjustTrack.SetAdjustToken(token);
    }

    /**
     * Both arguments are ignored: every login is a Google sign-in with request code 10002, and its
     * result later arrives through onActivityResult.
     */
    public void CallLogin(int accountType, boolean bAutoLogin) {
        GoogleLoginHelper.signInWithGoogle(10002);
    }

    public String GetGoogleADID() {
        return GoogleLoginHelper.getAdvertisingId();
    }

    public String GetPushToken() {
        return GoogleLoginHelper.getFcmToken();
    }

    /**
     * Offers the result to Facebook first, then Google. The first helper that returns true claims
     * it and the rest are skipped. false means neither helper handled it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (FacebookTools.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        if (GoogleLoginHelper.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        FacebookTools.onCreate();
    }

    public void onResume() {
        FacebookTools.onResume();
    }

    public void AliPay(String extInfo) {
        // CustomSDKDefaults.aliPay has an empty body, so this call has no effect, as with
        // wechatPay and setEvent.
        CustomSDKDefaults.aliPay(this, extInfo);
    }

    public void CallPhone(String strTel) {
        CustomSDKDefaults.callPhone(this, strTel);
    }

    public void Call_Exit() {
        CustomSDKDefaults.callExit(this);
    }

    public void SetEvent(String event1, String event2, String event3) {
        CustomSDKDefaults.setEvent(this, event1, event2, event3);
    }

    public void WechatPay(String strOrderNo, String commodityName, String price,
                          String notifyUrl, String currency, String eventItems) {
        CustomSDKDefaults.wechatPay(this, strOrderNo, commodityName, price, notifyUrl, currency, eventItems);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        CustomSDKDefaults.onConfigurationChanged(this, newConfig);
    }

    public void onDestroy() {
        CustomSDKDefaults.onDestroy(this);
    }

    public void onNewIntent(Intent intent) {
        CustomSDKDefaults.onNewIntent(this, intent);
    }

    public void onPause() {
        CustomSDKDefaults.onPause(this);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CustomSDKDefaults.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public void onRestart() {
        CustomSDKDefaults.onRestart(this);
    }

    public void onStart() {
        CustomSDKDefaults.onStart(this);
    }

    public void onStop() {
        CustomSDKDefaults.onStop(this);
    }
}
