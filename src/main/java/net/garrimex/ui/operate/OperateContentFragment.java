/*
 * On init it posts IntPairEvent(1002) on the default EventBus, then asks the presenter to load the
 * article named by the faq_main_id argument. showArticle renders that article's HTML after
 * UrlUtils rewrites its host domain, and reports the article id to ActionTracker. initView must
 * run before either step, because both use the web view it finds, and one progress bar is shared
 * by the web view's two clients.
 */
package net.garrimex.ui.operate;

import android.os.Bundle;
import android.view.View;

import net.garrimex.R;
import net.garrimex.ui.base.BaseFragment;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.IntPairEvent;
import net.garrimex.presenter.OperateContentPresenter;
import net.garrimex.faq.model.OperateFaq;
import net.garrimex.ui.dialog2.ActionTracker;
import net.garrimex.ui.webkit.GarriMexWebChromeClient;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebView;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.util.UrlUtils;

/**
 * Shows one operation FAQ article in a web view and loads it through
 * OperateContentPresenter.
 */
public class OperateContentFragment extends BaseFragment<OperateContentPresenter> {
    private GarriMexWebView webView;
    private GarriMexWebProgress progressBar;

    public static OperateContentFragment newInstance(Bundle args) {
        OperateContentFragment fragment = new OperateContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAfterInit(Bundle arg) {
        EventBus.getDefault().post(new IntPairEvent(1002));
        presenter.loadFaq(arg.getString("faq_main_id"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_operate_content;
    }

    @Override
    protected void initView(View rootView) {
        // initViews must run first, because setupWebView uses the webView and progressBar fields
        // it assigns.
        initViews();
        setupWebView(rootView);
    }

    private void setupWebView(View rootView) {
        // Both clients receive the same progressBar, so they drive a single indicator between
        // them.
        webView.setWebViewClient(new GarriMexWebViewClient(getContext(), progressBar));
        webView.setWebChromeClient(new GarriMexWebChromeClient(this, progressBar));
    }

    private void initViews() {
        webView = findView(R.id.garrimex_web_view);
        progressBar = findView(R.id.garrimex_progress_bar);
    }

    /**
     * 显示文章
     */
    public void showArticle(final OperateFaq faq) {
        String data = UrlUtils.replaceHostDomain(faq.getFaqContent());

        // With a null base URL the page loads as about:blank, so relative links in the content
        // have no server to resolve against.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        ActionTracker.reportIdClick(faq.getFaqId());
    }
}
