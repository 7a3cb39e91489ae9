/*
 * Tests AppDataManager's game-data unpacking and language settings. Unpacking runs on its own
 * thread and reports through AppActivity.handler calls that Engine records. awaitUnzip waits for
 * the end code, 8001 on failure or 8003 on success. Each test starts from a fresh activity, an
 * empty Engine record and an initialised language setting.
 */
package com.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hourgames.engine.Engine;
import com.hourgames.hazed.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppDataManagerTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        Engine.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppDataManager.initLanguageSetting();
    }

    /** The handler codes, once the unpacking thread has reported its end (8001 or 8003). */
    static List<String> awaitUnzip() throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, idling the main looper so posted handler calls
        // can run.
        for (int i = 0; i < 500 && Engine.calls("AppActivity.handler(8001").size() + Engine.calls("AppActivity.handler(8003").size() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return Engine.calls("AppActivity.handler");
    }

    @Test
    public void unzipGameDataReportsProgressAndMarksDataCurrent() throws Exception {
        // A first run counts as an upgrade, so the data is unpacked.
        assertTrue(AppDataManager.isVersionUpgraded());
        AppDataManager.unzipGameDataAsync();

        List<String> codes = awaitUnzip();
        // "AppActivity.handler" is 19 characters long, so substring(19, first ')' + 1) keeps just
        // the arguments, e.g. "(8000, 0)": a start code, two progress steps and the success code.
        assertEquals(Arrays.asList("(8000, 0)", "(8002, 1)", "(8002, 2)", "(8003, 0)"),
                Arrays.asList(codes.stream().map(c -> c.substring(19, c.indexOf(')') + 1)).toArray()));
        // The unpacked file must be written in full.
        assertEquals(1700000, new File(activity.getFilesDir(), "scripts/map.dat").length());
        assertTrue(AppDataManager.getPreferences().getBoolean("KEY_HAS_UNZIP_DATA", false));
        // Once the data is marked as unpacked, the version no longer counts as upgraded.
        assertFalse(AppDataManager.isVersionUpgraded());
    }

    @Test
    public void unzipFailureReportsAndLeavesDataUnfinished() throws Exception {
        // a file where the archive's folder goes makes writing its entries fail
        assertTrue(new File(activity.getFilesDir(), "scripts").createNewFile());
        AppDataManager.unzipGameDataAsync();

        List<String> codes = awaitUnzip();
        assertTrue(codes.get(codes.size() - 1), codes.get(codes.size() - 1).startsWith("AppActivity.handler(8001"));
        // The default of true means the flag must be stored as false, not merely absent.
        assertFalse(AppDataManager.getPreferences().getBoolean("KEY_HAS_UNZIP_DATA", true));
    }

    @Test
    public void languageMappingAndStoredLanguage() {
        String[] from = {"cn", "zh", "jp", "ger", "fr", "kr", "it", "po", "sp", "ru", "CN", "de"};
        // Codes are mapped case-sensitively: upper-case CN and the unlisted de both fall back to
        // en.
        String[] to = {"zh_Hans", "zh_Hant", "ja", "de", "fr", "ko", "it", "pt", "es", "ru", "en", "en"};
        for (int i = 0; i < from.length; i++) {
            // from[i] is the failure message, naming the code that broke.
            assertEquals(from[i], to[i], LanguageUtils.mapCountryToLocale(from[i]));
        }
        // only Chinese maps to the game's own language name ("cn" in the default resources)
        Locale.setDefault(Locale.CHINESE);
        assertEquals("cn", AppDataManager.getSystemLanguage());

        // until the game data is unpacked, the stored language follows the system's
        Locale.setDefault(Locale.ITALIAN);
        AppDataManager.initLanguageSetting();
        assertEquals("it", AppDataManager.getUserLanguage());
        // With the data marked as unpacked, the stored choice takes over from the system language.
        AppDataManager.putBoolean("KEY_HAS_UNZIP_DATA", true);
        AppDataManager.putString("KEY_USER_SET_LANGUAGE", "ko");
        AppDataManager.initLanguageSetting();
        assertEquals("ko", AppDataManager.getUserLanguage());
    }
}
