package net.garrimex.ui.webkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links inside the view and hands other schemes (mail, phone, market) to the system.
 * Drives the page's progress bar, and tells the listener when a page is loaded, with whether
 * the view can go back.
 */
public class GarriMexWebViewClient extends WebViewClient {

    public interface PageFinishedListener {
        void onPageFinished(boolean canGoBack);
    }

    private final Context context;
    private final GarriMexWebProgress progress;
    private PageFinishedListener pageFinishedListener;

    public GarriMexWebViewClient(Context context, GarriMexWebProgress progress) {
        this.context = context;
        this.progress = progress;
    }

    public void setPageFinishedListener(PageFinishedListener listener) {
        this.pageFinishedListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progress != null) {
            progress.setProgress(0);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progress != null) {
            progress.stop();
        }
        if (pageFinishedListener != null) {
            pageFinishedListener.onPageFinished(view.canGoBack());
        }
    }
}
