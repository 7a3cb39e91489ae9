/*
 * Drives InitPresenter against a local HttpServer that answers the init path with a fixed JSON
 * body and every other path with an empty object, recording each path after answering it. setUp
 * snapshots every public ApiUrls field and tearDown writes them back, because a successful init
 * overwrites them. The SDK preferences and LocaleManager.initialized are reset per test, so
 * caching and the daily report start from nothing. The tests backdate the stored times
 * sp_last_init_time and sp_log_dau_time in PreferenceStore to steer when init and the DAU report
 * go to the server.
 */
package net.garrimex.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.settings.AppInfo;
import net.garrimex.settings.LocaleManager;
import net.garrimex.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitPresenterTest {
    /**
     * The tests read summary and extra as the two catalogue file names, createdAt as the alternate
     * socket host, the part of author after the colon as the MQTT port, and ticketNumber into
     * AppConfig.
     */
    private static final String INIT_ANSWER = "{\"resolved\":true,\"version\":5,\"summary\":\"/faqs1\",\"extra\":\"/faqs2\","
            + "\"author\":\"mqtt.local:1884\",\"createdAt\":\"mqtt.local\",\"contactEmail\":\"support/app1\",\"ticketNumber\":\"T-9\"}";

    private HttpServer server;
    /**
     * Copy-on-write, because the server's handler thread appends while the test thread counts.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private Context context;
    private final Map<Field, Object> savedUrls = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        for (Field field : ApiUrls.class.getFields()) {
            // getFields returns only public fields; these are static, so get(null) reads them.
            savedUrls.put(field, field.get(null));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            String path = exchange.getRequestURI().getPath();
            byte[] answer = (path.equals(ApiUrls.initGetPath) ? INIT_ANSWER : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            // The path is added only after the answer is written, so a counted path means its
            // response has been sent.
            paths.add(path);
        });
        server.start();
        ApiUrls.protocol = "http://";
        context = RuntimeEnvironment.getApplication();
        LocaleManager.getInstance().initContext(context);
        LocaleManager.getInstance().getAppContext().getSharedPreferences("garrimex_sdk", 0).edit().clear().commit();
        LocaleManager.initialized.set(false);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // The init answer rewrites the shared server paths; later tests expect the defaults.
        for (Map.Entry<Field, Object> entry : savedUrls.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    private InitPresenter newPresenter() {
        // The last argument is the language, later read back as AppConfig.language.
        return new InitPresenter(context, "app1", "http://127.0.0.1:" + server.getAddress().getPort(), "key1", "fr");
    }

    private int count(String path) {
        int n = 0;
        for (String p : paths) {
            if (p.equals(path)) n++;
        }
        return n;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, and the condition is asserted after the
        // loop.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void initSavesTheAnswerAndReusesItWhileYoungerThanTheLimit() throws Exception {
        newPresenter().init();
        // Init counts as done once LocaleManager is initialized and a DAU time has been stored.
        await(() -> LocaleManager.initialized.get() && PreferenceStore.getInstance().getLong("sp_log_dau_time") > 0);

        assertEquals("app1", AppConfig.appId);
        assertEquals("key1", AppConfig.appKey);
        // The domain is kept without its protocol prefix.
        assertEquals("127.0.0.1:" + server.getAddress().getPort(), ApiUrls.domain);
        assertEquals("fr", AppConfig.language);
        assertEquals("T-9", AppConfig.ticketNumber);
        assertEquals("/faqs1", AppConfig.faqFileName);
        assertEquals("/faqs2", AppConfig.operateFileName);
        assertEquals("mqtt.local", ApiUrls.socketHostAlt);
        assertEquals("1884", ApiUrls.mqttPort);

        // A second init within the 5 minute limit reuses the cached answer, and the DAU of today
        // is already sent.
        AppConfig.ticketNumber = "";
        // The ticket number was cleared, so only reuse of the cached answer can put T-9 back, and
        // it does so without any waiting.
        newPresenter().init();
        assertEquals("T-9", AppConfig.ticketNumber);

        // Once the cached answer is older than the limit, init asks the server again.
        PreferenceStore.getInstance().put("sp_last_init_time", System.currentTimeMillis() - 6 * 60 * 1000L);
        newPresenter().init();
        await(() -> count(ApiUrls.initGetPath) == 2);
        // A second init request goes out, but initSetPath stays at 1 since today's DAU was already
        // sent.
        assertEquals(1, count(ApiUrls.initSetPath));
    }

    @Test
    public void dauIsSentAgainOnAnotherDay() throws Exception {
        // A DAU time one day old makes init send the report again and store a fresh time, checked
        // as within the last minute.
        PreferenceStore.getInstance().put("sp_log_dau_time", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        newPresenter().init();
        await(() -> count(ApiUrls.initSetPath) == 1);
        await(() -> PreferenceStore.getInstance().getLong("sp_log_dau_time") > System.currentTimeMillis() - 60000);
    }

    @Test
    public void pushTokenIsUploadedOnlyWhenItChanges() throws Exception {
        // Token uploads are expected only while push is enabled.
        AppConfig.pushEnabled = true;
        InitPresenter presenter = newPresenter();

        presenter.setUserInfo(new AppInfo.AppInfoBuilder().setUserId("u1").setUserName("Ann")
                .setPushTokenAndType("tokA", 2).build());
        await(() -> count(ApiUrls.crmTokenPath) == 1 && count(ApiUrls.vipInfoPath) == 1);
        // The stored push info joins user id, token and type with "|".
        await(() -> "u1|tokA|2".equals(PreferenceStore.getInstance().getString("sp_crm_push_info")));

        // tokA with type 2 matches what is stored, and of the three calls only tokB with type 2 is
        // expected to send one more request, leaving userCode as tokB|2.
        presenter.uploadPushToken("tokA", 2);
        presenter.uploadPushToken("tokC", 9);
        presenter.uploadPushToken("tokB", 2);
        await(() -> count(ApiUrls.crmTokenPath) == 2);
        assertEquals("tokB|2", AppConfig.userCode);
        // The short sleep gives any further upload time to arrive before confirming the count
        // stayed at 2.
        Thread.sleep(100);
        assertEquals(2, count(ApiUrls.crmTokenPath));
    }
}
