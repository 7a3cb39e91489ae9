/*
 * Lists the operation FAQs of one section and passes a click on to the host's navigator. initView
 * creates the RecyclerView and OperationAdapter, and onAfterInit then fills the adapter from
 * FaqManager using the operate_section argument, so initView must run first. A click writes the
 * chosen id into the fragment's argument bundle as faq_main_id and hands that bundle to the
 * FaqNavigator of the first FaqHostFragment held by the fragment manager.
 */
package net.garrimex.ui.operate;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.R;
import net.garrimex.ui.base.BaseFragment;
import net.garrimex.faq.FaqManager;
import net.garrimex.faq.model.OperateFaq;
import net.garrimex.ui.FaqHostFragment;
import net.garrimex.ui.adapter2.OperationAdapter;
import net.garrimex.ui.faq.FaqNavigator;
import net.garrimex.ui.faq.NavigatorProvider;

public class OperateListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private OperationAdapter listAdapter;

    public static OperateListFragment newInstance(Bundle args) {
        OperateListFragment fragment = new OperateListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when the manager holds no FaqHostFragment; the cast requires FaqHostFragment to
     * implement NavigatorProvider.
     */
    private FaqNavigator getParentCallback() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FaqHostFragment) {
                return ((NavigatorProvider) fragment).getNavigator();
            }
        }

        return null;
    }

    @Override
    protected void onAfterInit(Bundle arg) {
        super.onAfterInit(arg);
        String sectionId = arg.getString("operate_section");
        List<OperateFaq> opFaqList = FaqManager.getInstance().getOperateFaqs(sectionId);
        listAdapter.replaceItems(opFaqList, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_operate_list;
    }

    @Override
    protected void initView(View rootView) {
        recyclerView = (RecyclerView) findView(R.id.garrimex_rv_operate);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        listAdapter = new OperationAdapter(getContext(), new OperationAdapter.OperationClickListener() {
            @Override
            public void onItemClick(String faqMainId) {
                // The argument bundle itself is changed, so each click overwrites the faq_main_id
                // left by the one before.
                Bundle data = getArguments();
                if (data == null) {
                    data = new Bundle();
                }
                data.putString("faq_main_id", faqMainId);
                // Without a host navigator the click does nothing.
                if (getParentCallback() != null) {
                    getParentCallback().onSectionSelected(data);
                }
            }
        });
        recyclerView.setAdapter(listAdapter);
    }
}
