/*
 * Shows an FAQ article in a bottom sheet web view, with a footer for voting and written feedback.
 * The constructor builds the sheet, wires its click targets to onClick and binds the footer views
 * to the FeedbackPanel singleton. showFaq then reads the article id from the URL, looks the
 * article up in FaqManager to decide whether the footer shows, opens the sheet and loads the page.
 * The ids it records, currentId and faqMainId, are what onClick passes to FeedbackPanel when the
 * user votes or writes advice.
 */
package net.garrimex.ui.conversation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import net.garrimex.R;
import net.garrimex.api.AppConfig;
import net.garrimex.faq.FaqManager;
import net.garrimex.model3.Article;
import net.garrimex.ui.dialog2.FeedbackPanel;
import net.garrimex.ui.webkit.GarriMexWebChromeClient;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.ui.widget.GarriMexBottomSheetWebView;
import net.garrimex.ui.widget.FaqBottomSheetDialog;
import net.garrimex.util.UrlUtils;

public class FaqDialog implements View.OnClickListener {

    private Context context;
    private FaqBottomSheetDialog dialog;
    private GarriMexBottomSheetWebView webView;

    private LinearLayout footerLayout;

    private String currentId;

    private GarriMexWebChromeClient chromeClient;

    private String faqMainId;

    @SuppressLint("ClickableViewAccessibility")
    public FaqDialog(Fragment fragment) {
        // With no fragment or no context, the constructor returns before creating any views,
        // leaving every field null.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }

        this.context = fragment.getContext();
        this.dialog = new FaqBottomSheetDialog(context, R.layout.garrimex_dia_elva_faq, false);
        this.dialog.setCanceledOnTouchOutside(true);
        View view = dialog.getContentView();

        view.findViewById(R.id.garrimex_iv_close).setOnClickListener(this);
        view.findViewById(R.id.garrimex_tv_advice).setOnClickListener(this);
        view.findViewById(R.id.garrimex_iv_un_helpful).setOnClickListener(this);
        view.findViewById(R.id.garrimex_iv_helpful).setOnClickListener(this);

        footerLayout = view.findViewById(R.id.garrimex_question_footer);
        final ViewGroup evaluate = view.findViewById(R.id.garrimex_ll_evaluate_faq);
        final ViewGroup feedback = view.findViewById(R.id.garrimex_ll_feedback);
        final AppCompatTextView advice = view.findViewById(R.id.garrimex_tv_advice);
        // FeedbackPanel is a singleton, so each new FaqDialog rebinds it to its own footer views.
        FeedbackPanel.getInstance().bindViews(footerLayout, evaluate, feedback, advice);

        // WebView
        webView = view.findViewById(R.id.garrimex_web_view);
        final ImageView gobackView = view.findViewById(R.id.garrimex_iv_back);
        gobackView.setOnClickListener(this);

        final GarriMexWebProgress loadingView = view.findViewById(R.id.garrimex_progress_bar);
        final GarriMexWebViewClient client = new GarriMexWebViewClient(context, loadingView);
        webView.setWebViewClient(client);

        chromeClient = new GarriMexWebChromeClient(fragment, loadingView);
        webView.setWebChromeClient(chromeClient);

        webView.setup();

        // FAQ相关
        client.setPageFinishedListener(new GarriMexWebViewClient.PageFinishedListener() {
            @Override
            public void onPageFinished(boolean firstLoad) {
                // The back arrow is made visible only when a page finishes with firstLoad true;
                // later page loads leave it as it is.
                if (!firstLoad) {
                    return;
                }

                gobackView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void goBackInWebView(View v) {
        // After stepping back, the arrow is hidden once no earlier page remains; with no history
        // the tap does nothing.
        if (webView.canGoBack()) {
            webView.goBack();

            if (!webView.canGoBack()) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public void showFaq(String originUrl) {
        // 替换baseUrl
        originUrl = UrlUtils.replaceHostDomain(originUrl);

        // 获取文章ID
        final int articleIndex = TextUtils.indexOf(originUrl, "?id=");
        if (articleIndex != -1) {
            currentId = originUrl.substring(articleIndex + 4).split("&")[0];

            final Article detail = FaqManager.getInstance().getFaqById(currentId);
            if (detail != null) {
                faqMainId = detail.getMainId();
                // The footer shows only when AppConfig allows it and the article's helpful status
                // is 0; if the article is not found, the footer is left unchanged.
                footerLayout.setVisibility(AppConfig.footerEnabled && detail.getHelpfulStatus() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        // 显示Dialog
        if (dialog != null) {
            dialog.show();
        }
        webView.loadUrl(originUrl);
    }

    @Override
    public void onClick(View v) {
        if (dialog == null) {
            return;
        }

        // The close and back branches do not return, but each id matches only one branch, so one
        // action runs per tap.
        if (v.getId() == R.id.garrimex_iv_close) {
            dialog.dismiss();
        }

        // 向后退
        if (v.getId() == R.id.garrimex_iv_back) {
            goBackInWebView(v);
        }

        // 对帮助情况提交反馈
        if (v.getId() == R.id.garrimex_iv_un_helpful || v.getId() == R.id.garrimex_iv_helpful) {
            // The vote sends whether the helpful icon was tapped, plus the ids from the last
            // showFaq; these stay null if no id or article was ever found.
            FeedbackPanel.getInstance().setPanelState(v.getId() == R.id.garrimex_iv_helpful, faqMainId, currentId);
            return;
        }

        // 显示反馈框
        if (v.getId() == R.id.garrimex_tv_advice) {
            FeedbackPanel.getInstance().showFeedbackDialog(context, faqMainId, true);
        }
    }
}
