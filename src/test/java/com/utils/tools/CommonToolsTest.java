/*
 * Exercises CommonTools, the bridge between the game and Android. It covers the calls the engine
 * must receive on its GL thread, device and app facts, network state, window and language
 * settings, alert and web view handling, and intents for mail, phone and the store. Engine records
 * each native call with its thread name, and most answers are posted rather than made inline, so
 * tests idle the main and game-thread loopers before reading the record. setUp builds the
 * activity, sets the language and device info, and clears the record so each test sees only its
 * own calls.
 */
package com.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.hourgames.engine.Engine;
import com.hourgames.hazed.AppActivity;
import com.utils.network.NetTools;
import com.utils.sdk.CommonSDK;
import com.utils.view.AlertDialogView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppDataManager.initLanguageSetting();
        DeviceInfo.init();
        Engine.clear();
    }

    @Test
    public void bridgeAndLuaLifecycleReachTheEngineThread() {
        CommonTools.init();
        CommonTools.onLuaPause();
        CommonTools.onLuaResume();
        // the game's back key
        activity.onBackPressed();
        // purge's releaseJNI must be the last call recorded on the GL thread.
        CommonTools.purge();
        // One idle of the game looper runs all four posted calls in order.
        shadowOf(activity.gameThread.getLooper()).idle();
        List<String> calls = Engine.calls("CommonTools.");
        // initJNI may run on any thread, so only its name is checked.
        assertTrue(calls.get(0).startsWith("CommonTools.initJNI() @"));
        assertEquals(Arrays.asList("CommonTools.callLuaOnPause() @GLThread", "CommonTools.callLuaOnResume() @GLThread",
                "CommonTools.callLuaPressBack() @GLThread", "CommonTools.releaseJNI() @GLThread"),
                calls.subList(calls.size() - 4, calls.size()));
    }

    @Test
    public void deviceAndAppFacts() {
        // The expected value ends in a fixed SDK suffix, so it holds only at the API level the
        // test runs at.
        assertEquals(Build.VERSION.RELEASE + "_SDK_35", CommonTools.Gelib_SysOSVersion());
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(androidId, CommonTools.getSDKUseID());
        // The UDID is the lowercase MD5 of ANDROID_ID followed by the build serial.
        assertEquals(NetTools.md5Encode(androidId + Build.SERIAL), CommonTools.getUDID());
        assertEquals("1.0", CommonTools.Gelib_GetAppVersion());
        assertEquals("1", CommonTools.Gelib_GetAppVersionCode());

        // the device id needs the phone permission; without it, the permission is asked for
        assertEquals("", CommonTools.getDeviceID());
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // init runs again so the granted permission and the new device id are read; before that
        // the getter gave "".
        DeviceInfo.init();
        assertEquals("356938035643809", CommonTools.getDeviceID());

        DeviceInfo.updateScreenSize(1080, 1920);
        DeviceInfo.updateScreenSize(720, 1280);
        // The scale is checked after two size updates in a row, to within 1e-6.
        assertEquals(1.44f, DeviceInfo.getScaleX(), 1e-6);
    }

    @Test
    public void networkState() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row holds wifi on, mobile on, then the expected wifi and networking answers: mobile
        // alone counts as networking but not as wifi.
        int[][] cases = {{0, 0, 0, 0}, {1, 0, 1, 1}, {0, 1, 0, 1}};
        for (int[] c : cases) {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, c[0]));
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, c[1]));
            assertEquals(c[2], CommonTools.Gelib_IsAviableWifi());
            assertEquals(c[3], CommonTools.Gelib_IsNetWorking());
        }
    }

    private static NetworkInfo network(int type, int on) {
        NetworkInfo.DetailedState state = on == 1 ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The network is always available, and both its connected state and its detailed state
        // follow the on flag.
        return ShadowNetworkInfo.newInstance(state, type, 0, true, on == 1);
    }

    @Test
    public void miscellaneousQueriesAndLanguage() {
        AppActivity.notchHeight = 80;
        // The stored height is reported only while hasNotch is set.
        assertEquals(0, CommonTools.NotchHeight());
        AppActivity.hasNotch = true;
        assertEquals(80, CommonTools.NotchHeight());
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE)).setIsCharging(true);
        assertTrue(CommonTools.IsChargingBattery());
        assertEquals("local_test", CommonTools.GetValueFromPlist("GameGateway"));
        // A missing key gives the string "null", not null.
        assertEquals("null", CommonTools.GetValueFromPlist("NoSuchKey"));
        // Counts UTF-8 bytes: one for a and three for 中.
        assertEquals(4, CommonTools.getByteLength("a中"));

        CommonTools.Gelib_DisableIdleTimer(true);
        // The window flag is changed on the main thread, so the looper is idled before the flags
        // are checked.
        ShadowLooper.idleMainLooper();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        CommonTools.Gelib_DisableIdleTimer(false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CommonTools.setLocale("cn");
        assertEquals("zh_Hans", AppDataManager.getUserLanguage());
        // An unknown code falls back to en.
        CommonTools.setLocale("xx");
        assertEquals("en", AppDataManager.getUserLanguage());
    }

    @Test
    public void alertAnswersLuaWithItsTagAndWebViewFollowsTheGame() throws InterruptedException {
        // the game may drop its web view before any was made: the engine thread gets its call back
        AtomicBoolean returned = new AtomicBoolean();
        // destroyWebview is called from the engine thread before any web view exists. The main
        // looper is idled while waiting, so any work the call hands to the main thread can run and
        // the call can return.
        activity.gameThread.post(() -> {
            CommonTools.destroyWebview();
            returned.set(true);
        });
        for (int i = 0; i < 100 && !returned.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(returned.get());

        CommonTools.showAlertView("Server busy", 7);
        AlertDialogView dialog = (AlertDialogView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button still reports a cancel to Lua, with the tag passed to showAlertView.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(activity.gameThread.getLooper()).idle();
        assertEquals(Arrays.asList("CommonTools.callLuaOnAlertViewCanceled(7) @GLThread"), Engine.calls());

        RelativeLayout root = activity.getRootLayout();
        // The last two numbers are the right and bottom edges: 110 - 10 gives width 100 and 220 -
        // 20 gives height 200.
        CommonTools.createWebview("https://pay.example/cash", 10, 20, 110, 220);
        // The web view is added after the root's existing child, at index 1.
        WebView web = (WebView) root.getChildAt(1);
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 100, 200), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
        assertEquals("https://pay.example/cash", shadowOf(web).getLastLoadedUrl());
        CommonTools.hideWebview(true);
        assertEquals(View.GONE, web.getVisibility());
        CommonTools.destroyWebview();
        // Destroying removes the view, leaving the root's one original child.
        assertEquals(1, root.getChildCount());

        // This variant takes width and height directly, so 100 and 200 give the same layout as
        // above.
        CommonTools.CreateWebviewForCash("https://pay.example/cash", 10, 20, 100, 200);
        place = (RelativeLayout.LayoutParams) root.getChildAt(1).getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 100, 200), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
    }

    @Test
    public void clipboardMailPhoneAndStoreIntents() {
        CommonTools.AddToPasteboard("GIFT-2024");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(CommonTools.sendMail("support@game.example", "Bug", "It crashed"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // sendMail starts a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@game.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        CommonSDK.CallPhone("12345");
        assertEquals("tel:12345", shadowOf(activity).getNextStartedActivity().getDataString());
        CommonTools.OpenGooglePlayStore();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
