/*
 * Lists the questions of one section under a title. onAfterInit asks the presenter for the
 * category named by section_id, and onQuestionsWithTitle fills in the title and the adapter. A tap
 * on a section opens another question list, and a tap on a question opens its content. Both go
 * through the navigator with a copy of the arguments stripped of the old ids.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.R;
import net.garrimex.model3.Attachment;
import net.garrimex.presenter.FaqPresenter;
import net.garrimex.ui.adapter2.FaqListAdapter;

public class QuestionListFragment extends AbstractFaqFragment<FaqPresenter> {

    private FaqListAdapter adapter;
    private TextView titleText;

    public static QuestionListFragment newInstance(Bundle args) {
        QuestionListFragment fragment = new QuestionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAfterInit(Bundle argument) {
        String sectionId = argument.getString("section_id");
        // section_id is null if the arguments lack it, and it is passed on unchanged.
        presenter.showFaqCategory(sectionId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_question_list;
    }

    @Override
    protected int getContentViewId() {
        return R.id.garrimex_main_content;
    }

    @Override
    protected void initView(View view) {
        titleText = findView(R.id.garrimex_tv_question_title);
        RecyclerView questionList = findView(R.id.garrimex_rv_question);
        questionList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FaqListAdapter(getContext());
        adapter.setListener(new FaqListAdapter.EmptyFaqListener() {
            @Override
            public void onSectionClick(String sectionId) {
                // Removing the old ids first means only the tapped section id is carried forward,
                // not the main id of an earlier question.
                Bundle args = copyArgumentsWithoutIds();
                args.putString("section_id", sectionId);
                getNavigator().onQuestionListRequested(args);
            }

            @Override
            public void onLinkClick(String mainId, String contentId, String extra) {
                // Each click gets its own copy, so no key of an earlier click leaks in.
                Bundle args = copyArgumentsWithoutIds();
                args.putString("faq_main_id", mainId);
                args.putString("faq_content_id", contentId);
                getNavigator().onQuestionSelected(args);
            }
        });
        questionList.setAdapter(adapter);
    }

    @Override
    public void onQuestionsWithTitle(List<Attachment> questions, String title) {
        titleText.setText(title);
        // The whole list is replaced with the new questions on each call, with true as the adapter
        // flag.
        adapter.replaceItems(questions, true);
    }
}
