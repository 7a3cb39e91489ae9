/*
 * Exercises the SDK's static starter against a local SupportServer: init, the start calls that
 * open SupportActivity, and the upload of user info. setUp clears the manager singleton's
 * presenter and UI callback, the LocaleManager instance with its initialized flag, and the SDK
 * preferences, so every test begins as a first init. Replies are handled on other threads and the
 * main looper, so await alternates idling the main looper with short sleeps until its condition
 * holds. Started activities are taken from the application's shadow and then built, to see which
 * fragment each one shows.
 */
package net.garrimex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.config.enums.ConversationIntent;
import net.garrimex.config.enums.ShowConversationMoment;
import net.garrimex.settings.AppInfo;
import net.garrimex.settings.FaqConfig;
import net.garrimex.settings.LocaleManager;
import net.garrimex.settings.SupportConfig;
import net.garrimex.ui.SupportActivity;
import net.garrimex.ui.conversation.ConversationFragment;
import net.garrimex.ui.faq.SectionRootFragment;
import net.garrimex.ui.listener.OnCloseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SupportServer;

/** The SDK's public entry against the server replacement: init, the start calls, user info. */
@RunWith(RobolectricTestRunner.class)
public class GarriMexStarterTest {
    /**
     * Each test gets its own server, started in setUp and stopped in tearDown.
     */
    private final SupportServer server = new SupportServer();
    /**
     * Counts onClose calls; the tests treat one call as the sign that init has finished.
     */
    private final AtomicInteger callbacks = new AtomicInteger();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Requests go over plain HTTP to the local server.
        ApiUrls.protocol = "http://";
        // A fresh process: no presenter, no init done, no cached init answer.
        Field presenter = GarriMexManager.class.getDeclaredField("presenter");
        Field uiCallback = GarriMexManager.class.getDeclaredField("uiCallback");
        Field localeManager = LocaleManager.class.getDeclaredField("instance");
        for (Field field : new Field[] {presenter, uiCallback, localeManager}) {
            field.setAccessible(true);
            // presenter and uiCallback are instance fields of the singleton, while LocaleManager's
            // instance is static, hence the null target for it.
            field.set(field == localeManager ? null : GarriMexManager.getInstance(), null);
        }
        LocaleManager.initialized.set(false);
        // commit() writes synchronously, so the cleared preferences are in place before init reads
        // them.
        app.getSharedPreferences("garrimex_sdk", 0).edit().clear().commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init() {
        GarriMexStarter.setUiCallback(new OnCloseListener() {
            @Override
            public void onClose() {
                callbacks.incrementAndGet();
            }
        });
        // The server's domain is given as the SDK domain, so every SDK request reaches this
        // server.
        GarriMexStarter.init(app, "app1", server.domain(), "key1");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 10 ms give about three seconds; the condition is asserted after the loop,
        // so a timeout fails the test here.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent nextScreen() throws InterruptedException {
        // Peeking waits without taking the intent; getNextStartedActivity then removes it, so the
        // next call sees the following start.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static Fragment firstScreen(Intent intent) {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // SupportActivity holds a fragment whose child manager places the real screen in the
        // support fragment container; that screen is returned.
        return activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.garrimex_support_fragment_container);
    }

    @Test
    public void initReachesTheCallbackAndAsksForTheSkin() throws Exception {
        init();
        await(() -> callbacks.get() == 1);

        // The init request carries the domain passed to init.
        assertEquals(server.domain(), server.received(ApiUrls.initGetPath).get(0).data.getString("domain"));
        assertTrue(LocaleManager.initialized.get());
        // After a successful init the SDK is expected to ask for custominfo, waited for up to 3000
        // ms.
        assertNotNull(server.await("/elva/api/custominfo", 3000));
    }

    @Test
    public void refusedInitNeverCallsTheCallback() throws Exception {
        server.refuseInit(true);
        init();
        // Waiting for the request proves init ran; the extra 300 ms and an idle main looper give a
        // late callback time to arrive before asserting it never did.
        assertNotNull(server.await(ApiUrls.initGetPath, 3000));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, callbacks.get());
        assertFalse(LocaleManager.initialized.get());
    }

    @Test
    public void startCallsBeforeInitAreDropped() throws Exception {
        // Neither start call may open a screen or send user info before init.
        GarriMexStarter.startWithLaunchParams(new FaqConfig.FaqConfigBuilder().build());
        GarriMexStarter.startSearch(new AppInfo.AppInfoBuilder().setUserId("u1").build());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.received(ApiUrls.vipInfoPath).isEmpty());
    }

    @Test
    public void eachStartCallOpensItsScreenWithItsSupportMode() throws Exception {
        init();
        await(() -> callbacks.get() == 1);
        SupportConfig human = new SupportConfig.SupportConfigBuilder().setIntent(ConversationIntent.HUMAN_SUPPORT).build();
        FaqConfig faq = new FaqConfig.FaqConfigBuilder().setShowConversationMoment(ShowConversationMoment.ALWAYS)
                .setSupportConfig(human).build();

        GarriMexStarter.startWithLaunchParams(faq);
        Intent home = nextScreen();
        // The FAQ home screen uses support mode 0, and the ALWAYS moment is sent as 1002.
        assertEquals(0, home.getIntExtra("support_mode", -1));
        assertEquals(1002, home.getIntExtra("faq_support_moment", 0));
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(firstScreen(home) instanceof SectionRootFragment);

        GarriMexStarter.startWithSectionItem(human);
        Intent chat = nextScreen();
        // A human-support config opens the chat screen with support mode 2.
        assertEquals(2, chat.getIntExtra("support_mode", -1));
        assertTrue(firstScreen(chat) instanceof ConversationFragment);

        GarriMexStarter.startSectionList("s1", faq);
        Intent section = nextScreen();
        // A section list uses mode 3 and carries the section id it was given.
        assertEquals(3, section.getIntExtra("support_mode", -1));
        assertEquals("s1", section.getStringExtra("section_id"));

        GarriMexStarter.startSubSectionList("101", faq);
        Intent single = nextScreen();
        // A single FAQ uses mode 4 and carries the main id it was given.
        assertEquals(4, single.getIntExtra("support_mode", -1));
        assertEquals("101", single.getStringExtra("faq_main_id"));
    }

    @Test
    public void userInfoReachesTheServer() throws Exception {
        init();
        await(() -> callbacks.get() == 1);
        GarriMexStarter.startSearch(new AppInfo.AppInfoBuilder().setUserId("u1").setUserName("Ann")
                .setTags("vip,pay").setPushTokenAndType("tok1", 2).build());

        // User info and the push token go to separate paths, so both are awaited before either is
        // read.
        await(() -> !server.received(ApiUrls.crmTokenPath).isEmpty() && !server.received(ApiUrls.vipInfoPath).isEmpty());
        SupportServer.Request vip = server.received(ApiUrls.vipInfoPath).get(0);
        assertEquals("u1", vip.data.getString("uId"));
        assertEquals("Ann", vip.data.getString("userName"));
        assertEquals("vip,pay", vip.data.getString("tags"));
        SupportServer.Request token = server.received(ApiUrls.crmTokenPath).get(0);
        assertEquals("tok1", token.data.getString("token"));
        // The token request names the user as playerId, taken from the same AppInfo.
        assertEquals("u1", token.data.getString("playerId"));
    }
}
