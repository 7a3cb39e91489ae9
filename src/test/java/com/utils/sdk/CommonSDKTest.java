/*
 * Tests the SDK bridge the game reaches through CommonSDK and CustomSDK: the init order, Adjust
 * event tracking, Google sign-in results sent back to Lua, the portrait upload from picking to
 * cropping, and emulator checks. Engine records every native call as a string with the thread it
 * ran on. Each test starts with that record empty, drives the Java side, then idles the main and
 * game-thread loopers so posted work finishes before the recorded calls are compared.
 */
package com.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.PopupWindow;

import com.adjust.sdk.Adjust;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.hourgames.engine.Engine;
import com.hourgames.hazed.AppActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.utils.sdk.Adjust.AdjustTrack;
import com.utils.tools.CommonTools;
import com.utils.tools.DeviceInfo;
import com.utils.uploadpic.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

@RunWith(RobolectricTestRunner.class)
public class CommonSDKTest {
    private AppActivity activity;
    private List<String> initCalls;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clearing the CustomSDK singleton through reflection makes onCreate below run on a fresh
        // instance in every test.
        ReflectionHelpers.setStaticField(CustomSDK.class, "m_instance", null);
        Engine.clear();
        CommonSDK.init();
        CustomSDK.GetInstance().onCreate(null);
        // Only the calls made by init and onCreate are kept here, and the second clear gives each
        // test an empty record.
        initCalls = Engine.calls();
        Engine.clear();
    }

    private List<String> engineCalls() {
        // Two rounds let work that one thread posts to the other, and any reply it posts back, run
        // before the record is read.
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(activity.gameThread.getLooper()).idle();
        }
        List<String> calls = Engine.calls();
        Engine.clear();
        return calls;
    }

    @Test
    public void initBuildsTheSdksAdjustTracksAndPaymentsKeepTheirEmptyDefaults() {
        // The thread suffix is stripped, so only the order of the four initJNI calls is checked,
        // not the thread they ran on.
        assertEquals(Arrays.asList("CommonSDK.initJNI()", "FacebookTools.initJNI()", "GarriMexTrack.initJNI()", "AdjustTrack.initJNI()"),
                Arrays.asList(initCalls.stream().map(c -> c.replaceAll(" @.*", "")).toArray()));
        AdjustTrack.trackEvent("buy1", "4.99");
        AdjustTrack.trackEvent("open", "0");
        // This parameter is added before NewtrackEvent and shows up on no tracked event.
        AdjustTrack.AddCallbackParameter("dropped", "1");
        AdjustTrack.NewtrackEvent("stage");
        AdjustTrack.AddCallbackParameter("stage", "3");
        AdjustTrack.AddPartnerParameter("mode", "hard");
        AdjustTrack.SendTrackEvent();
        // The second send adds nothing: only one stage event appears in the list.
        AdjustTrack.SendTrackEvent();
        CustomSDK.SetAdjustToken("push-1");
        List<String> tracked = Adjust.getTrackedEvents();
        String app = "sandbox YOUR_ADJUST_APP_TOKEN: ";
        // The first entry was tracked before these calls. The revenue 4.989999771118164 is 4.99 as
        // a float widened to double, and the zero revenue of open leaves that event without an
        // amount.
        assertEquals(Arrays.asList(app + "sm8mba callback{} partner{}", app + "buy1 4.989999771118164 USD callback{} partner{}",
                app + "open callback{} partner{}", app + "stage callback{stage=3} partner{mode=hard}"),
                tracked.subList(tracked.size() - 4, tracked.size()));
        // SetAdjustToken hands the token to Adjust as the push token without tracking an event.
        assertEquals("push-1", Adjust.getPushToken());

        CustomSDK.GetInstance().onResume();
        CommonSDK.AliPay("order=1");
        CommonSDK.WechatPay("1", "Gems", "0.99", "https://pay.example", "USD", "");
        CommonSDK.SDK_SetEvent("a", "b", "c");
        // None of these calls reaches the engine.
        assertEquals(Collections.emptyList(), engineCalls());
    }

    @Test
    public void googleLoginAnswersLuaAndIdsAreKept() {
        CommonSDK.SDK_Login(1, 0);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // 10002 is the request code that onActivityResult below answers to.
        assertEquals(10002, signIn.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());

        // A cancelled sign-in still answers Lua, with an empty id.
        assertTrue(CommonSDK.onActivityResult(10002, Activity.RESULT_CANCELED, null));
        assertEquals(Arrays.asList("CommonSDK.NormalCallToLua(OnSDKLoginCallback, ) @GLThread"), engineCalls());
        Intent signedIn = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-77");
        assertTrue(CommonSDK.onActivityResult(10002, Activity.RESULT_OK, signedIn));
        assertEquals(Arrays.asList("CommonSDK.NormalCallToLua(OnSDKLoginCallback, g-77) @GLThread"), engineCalls());
        // Any other request code is not handled and returns false.
        assertFalse(CommonSDK.onActivityResult(1, Activity.RESULT_OK, null));

        String adId = CommonTools.getGoogleADID();
        assertEquals(36, adId.length());
        // The advertising id is kept: a second call returns the same value.
        assertEquals(adId, CommonTools.getGoogleADID());
        assertFalse(CommonTools.getDeviceToken().isEmpty());
    }

    @Test
    public void portraitPickedCroppedAndUploaded() throws Exception {
        CommonTools.OpenUploadPic();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing to pick a photo closes the popup and starts the selector screen with type
        // picPhoto.
        popup.getContentView().findViewById(R.id.pickPhotoBtn).performClick();
        assertFalse(popup.isShowing());
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("picPhoto", pick.getStringExtra("type"));

        // The selector is built from that intent and opens the gallery straight away with
        // CHOOSE_REQUEST.
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, pick).create().get();
        ShadowActivity.IntentForResult gallery = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, gallery.requestCode);

        File cropped = new File(selector.getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // A 130 by 130 PNG is written to the cache as the cropped result the gallery returns.
            Bitmap.createBitmap(130, 130, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The media is marked both compressed and cut, with both paths on the same file.
        LocalMedia media = new LocalMedia();
        media.setCompressed(true);
        media.setCut(true);
        media.setCutPath(cropped.getPath());
        media.setCompressPath(cropped.getPath());
        shadowOf(selector).receiveResult(gallery.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        assertTrue(selector.isFinishing());
        List<String> calls = engineCalls();
        assertEquals(1, calls.size());
        // Exactly one upload reaches the engine thread, and it carries the picture's byte count.
        assertTrue(calls.get(0), calls.get(0).matches("CommonTools\\.UploadCustomizedPortrait\\(\\d+ bytes\\) @GLThread"));
    }

    @Test
    public void environmentChecks() {
        DeviceInfo.init();
        assertFalse(CommonTools.IsEmulator());
        assertFalse(CommonTools.IsMulInstance());
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A.240806.005/12228598:userdebug/dev-keys");
        // init runs again so the changed fingerprint is read.
        DeviceInfo.init();
        assertTrue(CommonTools.IsEmulator());
    }
}
