/*
 * Keeps each tab as a FrameLayout inside a horizontal LinearLayout strip in this scroll view, with
 * a list of Tab objects whose index equals their stored position. addTab, removeAllTabs and
 * selectTab can be called only from this package, as TabLayoutMediator does. Selecting sets the
 * selected state on each tab frame, then smooth-scrolls so the chosen tab is centred.
 */
package net.garrimex.ui.widget.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable strip of tabs, each showing its custom view. The selected tab's view is in the
 * selected state, so a ColorStateList on it shows the selection.
 */
public class TabLayout extends HorizontalScrollView {

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fillViewport the strip is stretched to the view's width when the tabs are narrower,
        // and the weight of 1 on each tab spreads the extra space across them.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    Tab addTab() {
        // The position is the current count, so positions run 0 to n-1 in the order tabs are
        // added; removeAllTabs clears the views and the list together so a refill starts again at
        // 0.
        Tab tab = new Tab(new FrameLayout(getContext()), tabs.size());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.view.setPadding(padding, 0, padding, 0);
        strip.addView(tab.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabs.add(tab);
        return tab;
    }

    void removeAllTabs() {
        strip.removeAllViews();
        tabs.clear();
    }

    void selectTab(int position) {
        for (Tab tab : tabs) {
            // Only the matching tab is selected; an unknown position deselects all tabs and skips
            // the scroll.
            tab.view.setSelected(tab.position == position);
        }
        Tab selected = getTabAt(position);
        if (selected != null) {
            // Example: view width 1000, tab left 1200, tab width 200 gives a scroll of 800,
            // placing the tab at 400 to 600 on screen; values past either end are clamped by the
            // scroll view.
            smoothScrollTo(selected.view.getLeft() - (getWidth() - selected.view.getWidth()) / 2, 0);
        }
    }

    public static class Tab {
        final FrameLayout view;
        private final int position;
        private View customView;

        Tab(FrameLayout view, int position) {
            this.view = view;
            this.position = position;
        }

        public View getCustomView() {
            return customView;
        }

        public void setCustomView(View customView) {
            this.customView = customView;
            // The frame holds one child at a time, so a new custom view replaces the old one.
            view.removeAllViews();
            view.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public int getPosition() {
            return position;
        }
    }
}
