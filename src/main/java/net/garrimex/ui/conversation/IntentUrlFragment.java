/*
 * Opens the URL passed in its arguments under "intent_url" in a full-screen web view. initView
 * wires the progress bar, the web clients and the activity as a JavaScript bridge, and onAfterInit
 * then loads the URL after host replacement. Back presses walk the page history first. Activity
 * and permission results are passed to the chrome client so that file uploads from the page can
 * finish. Every resume posts an IntPairEvent with 1002.
 */
package net.garrimex.ui.conversation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import net.garrimex.R;
import net.garrimex.ui.base.BaseFragment;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.permission.Permission;
import net.garrimex.core.util.permission.PermissionRequest;
import net.garrimex.core.util.permission.PermissionRequester;
import net.garrimex.event.IntPairEvent;
import net.garrimex.ui.webkit.GarriMexWebChromeClient;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebView;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.util.Logger;
import net.garrimex.util.UrlUtils;

public class IntentUrlFragment extends BaseFragment {

    /**
     * WebView容器
     */
    private GarriMexWebView webView;

    /**
     * WebView的自定义事件，需要用来处理上传
     */
    private GarriMexWebChromeClient chromeClient;

    public static IntentUrlFragment newInstance(Bundle args) {
        IntentUrlFragment fragment = new IntentUrlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAfterInit(final Bundle args) {
        // Uses webView, so initView must already have run; the host is rewritten for both the load
        // and the log line.
        final String url = args.getString("intent_url");

        // Base URL supporting
        this.webView.loadUrl(UrlUtils.replaceHostDomain(url));

        // Logger
        Logger.log("Intent URL is " + UrlUtils.replaceHostDomain(url));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_intent_url;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void initView(View rootView) {
        webView = (GarriMexWebView) findView(R.id.garrimex_web_view);
        final GarriMexWebProgress progress = (GarriMexWebProgress) findView(R.id.garrimex_progress_bar);

        final GarriMexWebViewClient client = new GarriMexWebViewClient(getContext(), progress);
        webView.setWebViewClient(client);

        chromeClient = new GarriMexWebChromeClient(this, progress);
        webView.setWebChromeClient(chromeClient);

        // The activity is exposed to page script under the name "android" only when the fragment
        // is attached.
        if (getActivity() != null) {
            webView.addJavascriptInterface(getActivity(), "android");
        }
    }

    public boolean handleBackPressed() {
        // Returns false after stepping back in history, and true once the first page is reached.
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // File chooser results go to the chrome client, which is null only before initView.
        if (chromeClient != null) {
            chromeClient.onFileResult(requestCode, resultCode, data);
        }
    }

    /**
     * The answer to the web page's storage request (code 1001), handed to the file chooser.
     */
    @Permission(requestCode = 1001)
    private void onFilePermission(Permission.Result result, PermissionRequest request) {
        chromeClient.onFilePermission(result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // The request code is ignored, and the result counts as granted only when there is exactly
        // one grant; for example, two granted permissions still report false.
        PermissionRequester.getInstance().notifyResult(grantResults.length == 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().post(new IntPairEvent(1002));
    }
}
