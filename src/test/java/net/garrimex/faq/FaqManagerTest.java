/*
 * Saves a two-section FAQ catalogue through FaqManager and reads it back by section, FAQ id and
 * main id. AppConfig.faqFileName selects the catalogue that counts as stored, so renaming it makes
 * the same saved rows no longer ready. LocaleManager gets the application context before anything
 * is saved.
 */
package net.garrimex.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.garrimex.api.AppConfig;
import net.garrimex.model3.Article;
import net.garrimex.settings.LocaleManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqManagerTest {

    @Test
    public void savedCatalogueIsReadBackThroughTheFaqDatabase() throws Exception {
        LocaleManager.getInstance().initContext(RuntimeEnvironment.getApplication());
        AppConfig.faqFileName = "/faqs1";
        JSONArray sections = new JSONArray("[{\"sectionId\":\"S1\",\"sectionName\":\"Account\",\"orderNo\":\"1\","
                + "\"faqs\":[{\"kmMainid\":\"M1\",\"faqId\":\"F1\",\"kmContentId\":\"C1\",\"question\":\"Lost password?\","
                + "\"keyWords\":\"password\",\"content\":\"<p>Reset it</p>\"}]},"
                + "{\"sectionId\":\"S2\",\"sectionName\":\"Empty\",\"orderNo\":\"2\",\"faqs\":[]}]");

        // The single saveFaqs call is enough for all the reads below; nothing else fills the
        // database.
        FaqManager.getInstance().saveFaqs(sections);

        assertTrue(FaqManager.getInstance().isFaqDataReady());
        // Only one section is listed: the section whose faqs array is empty is not expected to
        // appear.
        assertEquals(1, FaqManager.getInstance().getSectionList().size());
        Article faq = FaqManager.getInstance().getFaqById("F1");
        assertEquals("<p>Reset it</p>", faq.getContent());
        assertEquals("Lost password?", faq.getTitle());
        // getPlainContent drops the HTML tags from the stored content.
        assertEquals("Reset it", faq.getPlainContent());
        assertEquals("M1", FaqManager.getInstance().getFaqByMainId("M1").getMainId());

        // Rows of another catalogue file do not count as stored data.
        AppConfig.faqFileName = "/faqs1-v2";
        assertFalse(FaqManager.getInstance().isFaqDataReady());
    }
}
