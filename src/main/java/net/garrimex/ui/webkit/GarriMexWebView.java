package net.garrimex.ui.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of the FAQ, operation and link pages.
 */
public class GarriMexWebView extends WebView {

    public GarriMexWebView(Context context) {
        super(context);
    }

    public GarriMexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Settings the pages need: scripts, DOM storage, and pages fitted to the view's width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setup() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
    }
}
