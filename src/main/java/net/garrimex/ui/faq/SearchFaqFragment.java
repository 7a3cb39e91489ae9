/*
 * Shows FAQ search results. applySearchText hands the query to the presenter, and
 * onQuestionsLoaded shows either the results or the empty-search layout. Tapping a result hides
 * the keyboard and opens the question through the navigator with the search match attached.
 * Creating the views posts a BusEvent, and detaching posts a VoidEvent, which SectionRootFragment
 * handles to reset its search box.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.R;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.bus.event.BusEvent;
import net.garrimex.event.VoidEvent;
import net.garrimex.model3.Attachment;
import net.garrimex.presenter.FaqPresenter;
import net.garrimex.ui.adapter2.FaqListAdapter;
import net.garrimex.util.KeyboardUtils;

public class SearchFaqFragment extends AbstractFaqFragment<FaqPresenter> {

    private FaqListAdapter resultAdapter;
    private RecyclerView resultList;

    public static SearchFaqFragment newInstance(Bundle args) {
        SearchFaqFragment fragment = new SearchFaqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupResultList() {
        resultList = findView(R.id.garrimex_rv_faq_search);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultAdapter = new FaqListAdapter(getContext());
        resultAdapter.setListener(new FaqListAdapter.EmptyFaqListener() {
            @Override
            public void onLinkClick(String mainId, String contentId, String searchMatch) {
                KeyboardUtils.hideKeyboard(getContext(), resultList);
                // A copy of this fragment's arguments, so its own arguments and the screens opened
                // earlier keep theirs.
                Bundle data = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
                // Unlike on the list screens, the section ids are kept; only these three question
                // keys are set or replaced.
                data.putString("faq_main_id", mainId);
                data.putString("faq_content_id", contentId);
                data.putString("search_match", searchMatch);
                getNavigator().onQuestionSelected(data);
            }
        });
        resultList.setAdapter(resultAdapter);
    }

    public void applySearchText(String text) {
        presenter.searchFaqs(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_search_faq;
    }

    @Override
    protected int getContentViewId() {
        return R.id.garrimex_rv_faq_search;
    }

    @Override
    protected void initView(View view) {
        EventBus.getDefault().post(new BusEvent<>());
        setupResultList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().post(new VoidEvent());
    }

    @Override
    public void onQuestionsLoaded(List<Attachment> questions) {
        // Results that arrive while the screen is hidden are dropped entirely, and the adapter is
        // not touched.
        if (!isVisible()) return;
        // Only a non-null empty list shows the empty layout; null or a list with items hides the
        // loading state instead. For example, zero results show the empty-search layout, while
        // three results show the list.
        if (questions != null && questions.size() == 0) {
            showEmptySearchState();
        } else {
            hideLoading();
        }
        // The adapter is replaced after either branch, so an empty result also clears the old
        // rows.
        resultAdapter.replaceItems(questions, true);
    }
}
