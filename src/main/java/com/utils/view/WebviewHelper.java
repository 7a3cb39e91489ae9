/*
 * Keeps at most one WebView on the game's root layout. createWebview replaces any earlier view
 * with a new one sized from its edges. hideWebview toggles its visibility, and destroyWebview
 * removes and releases it. With no view present, hide and destroy do nothing.
 */
package com.utils.view;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.hourgames.hazed.AppActivity;

/**
 * One web view over the game, placed by its edges in pixels. Runs on the UI thread.
 */
public class WebviewHelper {
    private static WebView webView;

    public static void createWebview(String url, int left, int top, int right, int bottom) {
        // Destroying first keeps repeated creates from stacking views.
        destroyWebview();
        webView = new WebView(AppActivity.instance);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Size comes from the edges: left 100 and right 500 give a width of 400. The margins then
        // place the top-left corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(right - left, bottom - top);
        params.leftMargin = left;
        params.topMargin = top;
        AppActivity.instance.getRootLayout().addView(webView, params);
        webView.loadUrl(url);
    }

    public static void destroyWebview() {
        if (webView != null) {
            AppActivity.instance.getRootLayout().removeView(webView);
            webView.destroy();
            // Clearing the reference turns later hide or destroy calls into no-ops.
            webView = null;
        }
    }

    public static void hideWebview(boolean isHide) {
        if (webView != null) {
            webView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }
}
