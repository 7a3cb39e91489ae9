/*
 * Checks that the support SDK opens only the screen of the last request made before its init has
 * finished. A local SupportServer answers the SDK's HTTP calls. The test waits on the main looper
 * until a screen starts, then reads the screen's extras, the app id and key the SDK took, and the
 * domain the init request sent.
 */
package com.utils.sdk.garrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hourgames.hazed.AppActivity;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class GarriMexTrackTest {

    @Test
    public void theLastCallBeforeInitOpensItsScreenOnceInitIsDone() throws Exception {
        SupportServer server = new SupportServer().start();
        // The game's own support domain reaches the server replacement through this machine's proxy.
        String[] hostPort = server.domain().split(":");
        // These global proxy properties send plain HTTP for every host to the local server. They
        // are cleared in finally so later tests do not inherit them.
        System.setProperty("http.proxyHost", hostPort[0]);
        System.setProperty("http.proxyPort", hostPort[1]);
        try {
            // Requests go out as plain HTTP, which is the traffic the proxy properties above apply
            // to.
            ApiUrls.protocol = "http://";
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(AppActivity.class).setup();

            // Both calls come before init has finished, and the FAQ list call is the last one.
            GarriMexTrack.showSingleFAQ("101");
            GarriMexTrack.showFAQs();
            // Polls at most 300 times, about 10 ms apart, idling the main looper each time until
            // the first screen has started.
            for (int i = 0; i < 300 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertTrue(GarriMexTrack.IsInited());
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(0, screen.getIntExtra("support_mode", -1));
            assertEquals(1002, screen.getIntExtra("faq_support_moment", 0));
            assertEquals(2, screen.getIntExtra("conversation_intent", 0));
            // There is no second screen: the single-FAQ request made first is not opened.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals("YOUR_GARRIMEX_APP_ID", AppConfig.appId);
            assertEquals("YOUR_GARRIMEX_APP_KEY", AppConfig.appKey);
            // The init request reaches the server carrying the game's configured domain.
            assertEquals("helpdesk.example", server.received(ApiUrls.initGetPath).get(0).data.getString("domain"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }
}
