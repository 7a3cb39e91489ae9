package net.garrimex.ui.faq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.garrimex.api.ApiUrls;
import net.garrimex.manager.GarriMexStarter;
import net.garrimex.settings.LocaleManager;
import net.garrimex.ui.SupportActivity;
import net.garrimex.util.RateLimiter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.SupportServer;

/**
 * The host's part for the FAQ screen tests: starts the server replacement, inits the SDK against
 * it, and opens the SDK's activity from the Intent that a GarriMexStarter call starts.
 */
public final class SdkHost {

    public static SupportServer startSdk() throws Exception {
        SupportServer server = new SupportServer().start();
        Application app = RuntimeEnvironment.getApplication();
        ApiUrls.protocol = "http://";
        LocaleManager.getInstance().initContext(app);
        // Another test's cached init answer names another server.
        LocaleManager.getInstance().getAppContext().getSharedPreferences("garrimex_sdk", 0).edit().clear().commit();
        LocaleManager.initialized.set(false);
        // Another test's entry, perhaps less than a second ago, is no repeated tap in this one.
        ReflectionHelpers.setStaticField(RateLimiter.class, "lastCallMillis", 0L);
        GarriMexStarter.init(app, "app1", server.baseUrl(), "key1");
        await(() -> LocaleManager.initialized.get());
        return server;
    }

    /**
     * Runs the host's call and builds the activity that it starts. Its window is shown before the
     * screens start, so that answers of the local server, which come sooner than a frame, find them
     * visible.
     */
    public static SupportActivity open(Runnable call) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        call.run();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class, intent).create().visible().start()
                .postCreate(null).resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper and the clock until done, for at most fifteen seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }
}
