/*
 * Walks FacebookTools through a session: login and share while signed out and then signed in, app
 * events, closing the session and opening a page. Engine records the native calls with their
 * thread. engineCalls idles the game-thread and main loopers twice, then takes and clears that
 * record, so each check sees only the calls made since the previous one.
 */
package com.utils.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.hourgames.engine.Engine;
import com.hourgames.hazed.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookToolsTest {
    private AppActivity activity;

    private List<String> engineCalls() {
        for (int i = 0; i < 2; i++) {
            shadowOf(activity.gameThread.getLooper()).idle();
            ShadowLooper.idleMainLooper();
        }
        List<String> calls = Engine.calls();
        Engine.clear();
        return calls;
    }

    @Test
    public void loginShareEventsAndPages() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Engine.clear();
        // With no current token, the first login and share run as signed out.
        AccessToken.setCurrentAccessToken(null);
        FacebookTools.init();
        FacebookTools.onCreate();

        // not signed in: login and share end without reaching the engine
        FacebookTools.loginFacebook(false, false);
        FacebookTools.shareFacebook("https://game.example/invite", "", "", "Title", "Join me");
        assertFalse(FacebookTools.HasAvailableFacebookAccount());
        // engineCalls also drains whatever init and onCreate recorded after the clear above, so
        // this single call is counted together with theirs.
        assertEquals(1, engineCalls().size());

        // a test's own sign-in: the id reaches the engine (no name: the Graph request fails here)
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "1001"));
        FacebookTools.loginFacebook(false, false);
        // The id arrives with both name fields empty.
        assertEquals(Arrays.asList("FacebookTools.OnGetFacebookUserID(1001, , ) @GLThread"), engineCalls());
        assertTrue(FacebookTools.HasAvailableFacebookAccount());
        FacebookTools.shareFacebook("https://game.example/invite", "", "", "Title", "Join me");
        // Once signed in, sharing reports success to the engine.
        assertEquals(Arrays.asList("FacebookTools.OnShareFacebookSucc() @GLThread"), engineCalls());

        // Custom events carry their value and one named parameter, level-up logs the level as the
        // value, and purchase adds the USD currency.
        FacebookTools.FBEventDefine("stage_clear", true, 2.5f, "stage", "12");
        FacebookTools.FBEventLevelUp(7);
        FacebookTools.FBEventPurchase(0.25f);
        List<String> events = AppEventsLogger.getLoggedEvents();
        assertEquals(Arrays.asList("stage_clear 2.5 {stage=12}", "fb_mobile_level_achieved 7.0 {}",
                "fb_mobile_purchase 0.25 {fb_currency=USD}"), events.subList(events.size() - 3, events.size()));

        FacebookTools.FBcloseSession();
        // Closing the session leaves no usable account.
        assertFalse(FacebookTools.HasAvailableFacebookAccount());
        FacebookTools.OpenFacebookUrl("https://facebook.example/game", "game");
        // The page opens as a plain VIEW intent on the given URL.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://facebook.example/game", page.getDataString());
    }
}
