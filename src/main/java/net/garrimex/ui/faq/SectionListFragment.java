/*
 * Shows the hot FAQ sections as a list. The adapter is built and set before the presenter is asked
 * for hot FAQs, and onQuestionsLoaded puts the result into it. Toggling a section opens its
 * question list through the navigator. Attaching posts a BusEvent, and each hideLoading posts a
 * PlainEvent after the base has hidden the loading state.
 */
package net.garrimex.ui.faq;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.R;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.bus.event.BusEvent;
import net.garrimex.event.PlainEvent;
import net.garrimex.model3.Attachment;
import net.garrimex.presenter.FaqPresenter;
import net.garrimex.ui.adapter2.FaqListAdapter;

public class SectionListFragment extends AbstractFaqFragment<FaqPresenter> {

    private FaqListAdapter sectionAdapter;

    public static SectionListFragment newInstance(Bundle args) {
        SectionListFragment fragment = new SectionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupSectionList() {
        RecyclerView sectionList = findView(R.id.garrimex_rv_faq_section);
        sectionList.setLayoutManager(new LinearLayoutManager(getContext()));
        sectionAdapter = new FaqListAdapter(getContext());
        sectionAdapter.setListener(new FaqListAdapter.EmptyFaqListener() {
            @Override
            public void onToggle(boolean expand, String sectionId) {
                Bundle args = copyArgumentsWithoutIds();
                args.putString("section_id", sectionId);
                getNavigator().onQuestionListRequested(args);
            }
        });
        sectionList.setAdapter(sectionAdapter);
        // Requested only once the adapter exists, since onQuestionsLoaded writes into
        // sectionAdapter.
        presenter.showHotFaqs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_section_list;
    }

    @Override
    protected int getContentViewId() {
        return R.id.garrimex_rv_faq_section;
    }

    @Override
    protected void initView(View view) {
        setupSectionList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().post(new BusEvent<>());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onQuestionsLoaded(List<Attachment> questions) {
        // The list is replaced as a whole with the loaded sections, with true as the adapter flag.
        sectionAdapter.replaceItems(questions, true);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();

        // Posted after the base call, so the loading state is already hidden when the event goes
        // out.
        EventBus.getDefault().post(new PlainEvent());
    }
}
