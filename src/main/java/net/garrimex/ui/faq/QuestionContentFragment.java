/*
 * Shows one FAQ article in a web view, with a footer for rating it. onAfterInit asks the presenter
 * for the article by its main id. showDetail loads the article's HTML and decides whether the
 * footer appears. Clicks on the rating icons or the advice text go to FeedbackPanel along with the
 * stored main and content ids. On resume it adds the event that the base class leaves out for
 * moment 1003.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import net.garrimex.R;
import net.garrimex.config.SdkConfig;
import net.garrimex.event.IntPairEvent;
import net.garrimex.presenter.FaqPresenter;
import net.garrimex.ui.dialog2.FeedbackPanel;
import net.garrimex.ui.dialog2.SkinResourceManager;
import net.garrimex.ui.dialog2.SupportState;
import net.garrimex.ui.webkit.GarriMexWebChromeClient;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebView;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.util.UrlUtils;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.model3.Article;

public class QuestionContentFragment extends AbstractFaqFragment<FaqPresenter> implements View.OnClickListener {

    private AppCompatTextView adviceText;
    private AppCompatImageView unhelpfulIcon;
    private GarriMexWebProgress progressBar;
    private GarriMexWebView webView;
    private AppCompatImageView helpfulIcon;
    private LinearLayout footerLayout;
    private ViewGroup evaluateLayout;
    private ViewGroup feedbackLayout;
    /**
     * Both ids are read from the arguments in onAfterInit and are used only in the feedback calls
     * made from onClick.
     */
    private String mainId;
    private String contentId;

    public static QuestionContentFragment newInstance(Bundle args) {
        QuestionContentFragment fragment = new QuestionContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews() {
        footerLayout = findView(R.id.garrimex_question_footer);
        evaluateLayout = findView(R.id.garrimex_ll_evaluate_faq);
        unhelpfulIcon = findView(R.id.garrimex_iv_un_helpful);
        helpfulIcon = findView(R.id.garrimex_iv_helpful);
        feedbackLayout = findView(R.id.garrimex_ll_feedback);
        adviceText = findView(R.id.garrimex_tv_advice);
        webView = findView(R.id.garrimex_web_view);
        progressBar = findView(R.id.garrimex_progress_bar);
        unhelpfulIcon.setOnClickListener(this);
        helpfulIcon.setOnClickListener(this);
        adviceText.setOnClickListener(this);
        // The arguments are set on the panel before its views are bound, so the panel has them
        // when the footer views are attached.
        FeedbackPanel.getInstance().setArgs(getArguments());
        FeedbackPanel.getInstance().bindViews(footerLayout, evaluateLayout, feedbackLayout, adviceText);
        SkinResourceManager.loadImageInto(15, unhelpfulIcon);
        SkinResourceManager.loadImageInto(16, helpfulIcon);
    }

    private void setupWebView(View view) {
        // Both clients receive the same progress bar, which onStop stops.
        webView.setWebViewClient(new GarriMexWebViewClient(getContext(), progressBar));
        webView.setWebChromeClient(new GarriMexWebChromeClient(this, progressBar));
    }

    @Override
    public void showDetail(Article article) {
        // The host domain in the content is rewritten by UrlUtils before loading; the base call
        // then reports the click with the article's main and section ids.
        String content = UrlUtils.replaceHostDomain(article.getContent());
        super.showDetail(article);
        // Overrides the visibility set in initView: the footer shows only when evaluation is
        // enabled and the article is not yet rated (helpful status 0).
        footerLayout.setVisibility(SdkConfig.faqEvaluationEnabled && article.getHelpfulStatus() == 0 ? View.VISIBLE : View.GONE);
        // A null base URL makes the page load with about:blank as its base.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    /**
     * Returns false when the web view took the Back press by moving back in its own history, and
     * true when there is no history left, so the caller can handle Back itself.
     */
    public boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    @Override
    protected void onAfterInit(Bundle argument) {
        mainId = argument.getString("faq_main_id");
        contentId = argument.getString("faq_content_id");
        String searchMatch = argument.getString("search_match");
        // search_match may be absent, in which case null is passed along with the main id.
        presenter.showFaqDetail(mainId, searchMatch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_question_content;
    }

    @Override
    protected int getContentViewId() {
        return R.id.garrimex_ll_root;
    }

    @Override
    protected void initView(View view) {
        bindViews();
        setupWebView(view);
        // First visibility comes from the evaluation setting alone; showDetail refines it once the
        // article's rating status is known.
        footerLayout.setVisibility(SdkConfig.faqEvaluationEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Both rating icons share one path, and the boolean is true only for the helpful icon; for
        // example, tapping the unhelpful icon calls setPanelState(false, mainId, contentId).
        if (v.getId() == R.id.garrimex_iv_un_helpful || v.getId() == R.id.garrimex_iv_helpful) {
            FeedbackPanel.getInstance().setPanelState(v.getId() == R.id.garrimex_iv_helpful, mainId, contentId);
        } else if (v.getId() == R.id.garrimex_tv_advice) {
            // The advice text opens the feedback dialog for the main id, with false as its flag.
            FeedbackPanel.getInstance().showFeedbackDialog(getContext(), mainId, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is added while the chat flag is set, because the base has already posted
        // 1001/1007 in that case.
        if (null != getArguments() && !SupportState.getInChat()) {
            int supportMoment = getArguments().getInt("faq_support_moment", 1001);
            // Moment 1003 gets 1001/1006 here, because the base skips this class for 1003 unless
            // realtime is enabled, when the base has posted it already.
            if (supportMoment == 1003 && !SupportState.getRealtimeEnabled()) {
                EventBus.getDefault().post(new IntPairEvent(1001, 1006));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the progress bar that both web clients share once the screen stops.
        progressBar.stop();
    }
}
