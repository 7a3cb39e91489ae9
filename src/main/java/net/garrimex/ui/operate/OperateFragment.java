/*
 * Shows operation help as a ViewPager2 of FaqManager sections with a TabLayout strip, where the
 * last page is handled as the customer-service tab. onCreateView inflates the layout itself.
 * onViewCreated then builds the tabs at once when FaqManager reports the data ready. Otherwise it
 * shows loading and posts request 1002, whose faqlist array is saved on a background executor.
 * Tabs are then built in onOperationSaved on the main thread, where a non-null pagerAdapter marks
 * them as built. Page changes post BooleanEvent and IntPairEvent messages, or a SupportState
 * status, so other components can follow which tab is showing.
 */
package net.garrimex.ui.operate;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import net.garrimex.R;
import net.garrimex.event.SignalEvent;
import net.garrimex.mvp.network.http.HttpClient;
import net.garrimex.mvp.network.http.callback.StringCallback;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.thread.AsyncExecutors;
import net.garrimex.ui.base.BaseFragment;
import net.garrimex.ui.loading.LoadingHelper;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.BooleanEvent;
import net.garrimex.event.IntPairEvent;
import net.garrimex.faq.FaqManager;
import net.garrimex.faq.model.ParcelableStringPair;
import net.garrimex.ui.adapter2.SectionPagerAdapter;
import net.garrimex.ui.dialog2.ActionTracker;
import net.garrimex.ui.dialog2.SupportState;
import net.garrimex.ui.widget.tabs.TabLayout;
import net.garrimex.ui.widget.tabs.TabLayoutMediator;
import net.garrimex.util.AppUtils;
import net.garrimex.util.Logger;

public class OperateFragment extends BaseFragment {
    /**
     * Root inflated in onCreateView; onOperationSaved needs it to build the tabs when the data
     * arrives after the view exists.
     */
    private View operateView;

    /**
     * Non-null once setupTabs has created the adapter; onOperationSaved checks it so the tabs are
     * built only once.
     */
    private SectionPagerAdapter pagerAdapter;
    /**
     * Taken from the isContactUsAlwaysOnline argument and passed to SupportState whenever the last
     * tab is reached.
     */
    private boolean alwaysOnline;
    /**
     * Title of the last tab: garrimex_op_cs from onCreate, replaced by the operate_elva_title
     * argument when arguments exist.
     */
    private String csTitle;
    /**
     * Page requested through operate_select_position; it stays 0 when no arguments are set.
     */
    private int selectedPosition;
    /**
     * Keeps the initial page selection and its events to the first completed setupTabs call on
     * this instance.
     */
    private boolean tabsInitialized;
    public static OperateFragment newInstance(Bundle args) {
        OperateFragment fragment = new OperateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.id.garrimex_operate_root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets the fallback title before any view exists; setupTabs may replace it from the
        // arguments.
        csTitle = getString(R.string.garrimex_op_cs);
        ActionTracker.reportSessionStart();
    }

    @Override
    protected int getLayoutId() {
        // There is no layout id because onCreateView inflates garrimex_fra_operate itself.
        return 0;
    }

    @Override
    protected void initView(View rootView) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not taken from the
        // container.
        operateView = inflater.inflate(R.layout.garrimex_fra_operate, null);

        return operateView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // loadingHelper is created only when the layout contains garrimex_operate_root.
        View rootView = view.findViewById(getContentViewId());
        if (rootView != null) {
            loadingHelper = new LoadingHelper(rootView);
        }

        // Operation content not yet stored for the init's faqs2Path is fetched from it first; the
        // tabs are set up once it is saved (SignalEvent), or without its sections if that fails.
        if (FaqManager.getInstance().isOperateDataReady()) {
            setupTabs(view);
        } else {
            showLoading();
            HttpClient.getInstance().post(AppUtils.buildRequestPath(1002), null, new StringCallback<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject data) {
                    // Storing runs on a background executor; this callback never calls setupTabs
                    // itself, which leaves the tab building to onOperationSaved.
                    AsyncExecutors.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            FaqManager.getInstance().saveOperateSections(JsonUtils.getJsonArray(data, "faqlist"));
                        }
                    });
                }

                @Override
                public boolean onError(int code, String message) {
                    // Passing null reuses the guarded handler, so loading is hidden and tabs are
                    // built from whatever sections FaqManager holds, possibly none.
                    onOperationSaved(null);
                    return false;
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperationSaved(SignalEvent event) {
        // operateView is null before onCreateView, and a non-null pagerAdapter means the tabs
        // exist, so repeated signals change nothing.
        if (operateView != null && pagerAdapter == null) {
            hideLoading();
            setupTabs(operateView);
        }
    }

    @Override
    protected boolean useEventBus() {
        // Returning true opts this fragment into EventBus delivery, which onOperationSaved relies
        // on.
        return true;
    }

    private void setupTabs(View rootView) {
        TabLayout tabLayout = rootView.findViewById(R.id.garrimex_tab);
        ViewPager2 viewPager = rootView.findViewById(R.id.garrimex_view_pager);

        List<ParcelableStringPair> subSections = FaqManager.getInstance().getOperateSections();
        // With no sections the tab strip is hidden and only the pager remains.
        tabLayout.setVisibility(subSections.size() == 0 ? View.GONE : View.VISIBLE);
        // Returning here leaves pagerAdapter null, so a later onOperationSaved call can still
        // build the tabs.
        if(getActivity() == null){
            Logger.log("OperationFragment getActivity() returns null!");
            return ;
        }
        pagerAdapter = new SectionPagerAdapter(getActivity(), getArguments(), subSections);
        viewPager.setAdapter(pagerAdapter);

        final Bundle arguments = getArguments();

        // Without arguments the fields keep their earlier values: alwaysOnline false,
        // selectedPosition 0 and csTitle from onCreate.
        if (arguments != null) {
            alwaysOnline = getArguments().getBoolean("isContactUsAlwaysOnline");
            selectedPosition = getArguments().getInt("operate_select_position");
            csTitle = getArguments().getString("operate_elva_title", getString(R.string.garrimex_op_cs));
        }
        if (!tabsInitialized) {
            tabsInitialized = true;
            //选中位置不在前面的tab内时，选中最后的客服tab
            if (selectedPosition >= pagerAdapter.getItemCount() - 1) {
                // Example with 4 pages: a requested position of 3 or 7 opens page 3 and posts the
                // last-tab events, while 2 simply opens page 2.
                viewPager.setCurrentItem(pagerAdapter.getItemCount() - 1, false);
                // Posted directly because the page-change callback is registered only below, after
                // this setCurrentItem call.
                EventBus.getDefault().post(new BooleanEvent(true));
                SupportState.sendStatusEvent(alwaysOnline);
            } else {
                viewPager.setCurrentItem(selectedPosition, false);
            }
        }
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            //更新tab字体，并发送当前页对应的事件
            @Override
            public void onPageSelected(int position) {
                // Only the tab at the selected position turns bold, and tabs without a TextView
                // custom view are skipped.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null && tab.getCustomView() instanceof TextView) {
                        ((TextView) tab.getCustomView()).setTypeface(tab.getPosition() == position ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                }

                if (arguments != null) {
                    // true only on the last page, for example position 3 when the adapter has 4
                    // pages.
                    EventBus.getDefault().post(new BooleanEvent(position == pagerAdapter.getItemCount() - 1));
                    //最后一个tab是客服
                    if (position == pagerAdapter.getItemCount() - 1) {
                        // The HUMAN_embedded_in_operation flag chooses between posting
                        // IntPairEvent(1002) and sending the support status.
                        if (arguments.getBoolean("HUMAN_embedded_in_operation")) {
                            EventBus.getDefault().post(new IntPairEvent(1002));
                        } else {
                            SupportState.sendStatusEvent(alwaysOnline);
                        }
                    } else {
                        EventBus.getDefault().post(new IntPairEvent(1001, 1005));
                    }
                }
            }
        });

        new TabLayoutMediator(tabLayout, viewPager, true, new TabLayoutMediator.TabConfigurator() {
            @Override
            public void configureTab(TabLayout.Tab tab, int position) {
                // Each tab gets its own TextView, and any page but the last reads
                // subSections.get(position), so the adapter must have at most one page more than
                // there are sections.
                TextView textView = new TextView(getContext());
                // Order matters: ColorStateList takes the first state set that matches, so the
                // selected entry must come before the empty catch-all.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                };
                // Selected tabs use garrimex_color_main; all others use garrimex_color_text_title.
                int[] colors = new int[]{
                        getResources().getColor(R.color.garrimex_color_main),
                        getResources().getColor(R.color.garrimex_color_text_title),
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                //最后一个tab使用客服标题
                textView.setText(position == pagerAdapter.getItemCount() - 1 ? csTitle : subSections.get(position).getSecondValue());
                // Size 15 is in sp, TextView's default unit; long titles stay on one line and end
                // in an ellipsis.
                textView.setTextSize(15);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(colorStateList);
                textView.setGravity(Gravity.CENTER);
                tab.setCustomView(textView);
            }
        }).attach();
    }
}
