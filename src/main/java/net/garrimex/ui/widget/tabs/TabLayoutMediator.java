package net.garrimex.ui.widget.tabs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Keeps a TabLayout in step with a ViewPager2: one tab per page, configured by the caller; a tap
 * on a tab shows its page, and the shown page selects its tab. With autoRefresh the tabs are
 * rebuilt when the pager's adapter changes.
 */
public class TabLayoutMediator {

    public interface TabConfigurator {
        void configureTab(TabLayout.Tab tab, int position);
    }

    private final TabLayout tabLayout;
    private final ViewPager2 viewPager;
    private final boolean autoRefresh;
    private final TabConfigurator configurator;

    public TabLayoutMediator(TabLayout tabLayout, ViewPager2 viewPager, boolean autoRefresh, TabConfigurator configurator) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.autoRefresh = autoRefresh;
        this.configurator = configurator;
    }

    public void attach() {
        populateTabs();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(position);
            }
        });
        if (autoRefresh) {
            viewPager.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    populateTabs();
                }
            });
        }
    }

    private void populateTabs() {
        tabLayout.removeAllTabs();
        int count = viewPager.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            final TabLayout.Tab tab = tabLayout.addTab();
            configurator.configureTab(tab, i);
            tab.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            });
        }
        tabLayout.selectTab(viewPager.getCurrentItem());
    }
}
