/*
 * Starts the local support server and the SDK through SdkHost, empties the operation tables and
 * opens SupportActivity in mode 5. It then waits until the tab bar holds three tabs, fetched in a
 * single request to the CDN path of faqs2Path. It lays the window out by hand so that ViewPager2
 * creates its pages and each RecyclerView binds its rows. It reads titles from the pages of
 * sections op1 and op2, then taps the first row of op2 and waits until the WebView loads the
 * article text. The server is stopped in finally, even when an assertion fails.
 */
package net.garrimex.ui.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.faq2.OperateDatabaseHelper;
import net.garrimex.ui.SupportActivity;
import net.garrimex.ui.faq.SdkHost;
import net.garrimex.ui.widget.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SupportServer;

/**
 * Operation tabs (support_mode 5): their content comes from the init's faqs2Path and is stored,
 * each tab lists its section, and an item opens its article.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateTabsTest {

    /**
     * Measures and lays out the view at exactly 480 by 800, then idles, so that the pager and
     * lists get a size and create their pages and rows before they are read.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the page of the given section by its operate_section argument and skips a page whose
     * view is not created yet, so that callers can read its list.
     */
    private static OperateListFragment page(SupportActivity activity, String section) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OperateListFragment && section.equals(fragment.getArguments().getString("operate_section"))
                    && fragment.getView() != null) {
                return (OperateListFragment) fragment;
            }
        }
        return null;
    }

    private static String title(OperateListFragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.garrimex_rv_operate);
        layout(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.garrimex_tv_op_title)).getText().toString();
    }

    @Test
    public void tabsShowTheStoredSectionsAndAnItemOpensItsArticle() throws Exception {
        SupportServer server = SdkHost.startSdk();
        try {
            // With the tables empty, the sections must come from the server, which the
            // single-request check below counts.
            OperateDatabaseHelper.getInstance().clearTables();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class).putExtra("support_mode", 5);
            SupportActivity activity = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
            TabLayout tabs = activity.findViewById(R.id.garrimex_tab);
            SdkHost.await(() -> tabs.getTabCount() == 3);
            assertEquals(1, server.received("/cdn" + ApiUrls.faqs2Path).size());
            assertEquals("Guides", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

            ViewPager2 pager = activity.findViewById(R.id.garrimex_view_pager);
            layout(activity.getWindow().getDecorView());
            SdkHost.await(() -> page(activity, "op1") != null);
            assertEquals("The winter event starts on Friday", title(page(activity, "op1"), 0));
            // Switches to the second page without a smooth scroll; the next layout lets the pager
            // create the op2 page.
            pager.setCurrentItem(1, false);
            layout(activity.getWindow().getDecorView());
            SdkHost.await(() -> page(activity, "op2") != null);
            // Each tab lists its own section.
            assertEquals("How to earn gems", title(page(activity, "op2"), 1));
            RecyclerView list = page(activity, "op2").getView().findViewById(R.id.garrimex_rv_operate);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            SdkHost.await(() -> activity.findViewById(R.id.garrimex_web_view) != null
                    && shadowOf((WebView) activity.findViewById(R.id.garrimex_web_view)).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf((WebView) activity.findViewById(R.id.garrimex_web_view)).getLastLoadDataWithBaseURL().data
                    .contains("Finish the tutorial quests first"));
        } finally {
            server.stop();
        }
    }
}
