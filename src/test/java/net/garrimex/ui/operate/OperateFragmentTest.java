/*
 * Stores two operation sections through FaqManager, adds an OperateFragment to a plain activity
 * and reads its tab bar. It expects one tab per section in the stored order, then the support tab,
 * with the first tab marked. A click on the second tab's view must move the ViewPager2 to page 1
 * and move the mark from the first tab to the second. The API domain and the image URLs point at
 * port 1 of the local host, where the test runs no server.
 */
package net.garrimex.ui.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.squareup.picasso.Picasso;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.faq.FaqManager;
import net.garrimex.settings.LocaleManager;
import net.garrimex.ui.widget.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The operation screen: one tab per stored section, then the support tab; a tap on a tab shows
 * its page and marks the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateFragmentTest {

    @Test
    public void tabsFollowTheSectionsAndOpenTheirPages() throws Exception {
        ApiUrls.protocol = "http://";
        ApiUrls.domain = "127.0.0.1:1";
        LocaleManager.getInstance().initContext(RuntimeEnvironment.getApplication());
        try {
            // setSingletonInstance throws IllegalStateException once a singleton exists, so only
            // the first test in the process installs this one.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso per process, as GarriMexManager sets it
        }
        AppConfig.operateFileName = "/ops";
        // The template is filled by String.format with the same number twice, so
        // String.format(faq, 1, 1) gives kmMainid M1 and question Q1.
        String faq = "{\"kmMainid\":\"M%s\",\"question\":\"Q%s\",\"content\":\"<p>A</p>\",\"imgUrl\":\"http://127.0.0.1:1/i.png\"}";
        FaqManager.getInstance().saveOperateSections(new JSONArray("[{\"sectionId\":\"O1\",\"sectionName\":\"News\",\"orderNo\":\"1\",\"faqs\":["
                + String.format(faq, 1, 1) + "]},{\"sectionId\":\"O2\",\"sectionName\":\"Events\",\"orderNo\":\"2\",\"faqs\":["
                + String.format(faq, 2, 2) + "]}]"));
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        OperateFragment operate = OperateFragment.newInstance(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, operate).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = operate.getView().findViewById(R.id.garrimex_tab);
        // Three tabs: News and Events from the two sections, then the support tab.
        assertEquals(3, tabs.getTabCount());
        assertEquals("News", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Events", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertEquals(activity.getString(R.string.garrimex_op_cs), ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());

        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager2 pager = operate.getView().findViewById(R.id.garrimex_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getTabAt(1).getCustomView().isSelected());
        assertTrue(!tabs.getTabAt(0).getCustomView().isSelected());
    }
}
