/*
 * Connects WebView callbacks to the host fragment and its window. Progress values go straight to
 * the shared progress widget. Full-screen views are attached to the activity content view with the
 * fullscreen flag set, and both are undone on hide. A page's file chooser callback is stored and a
 * storage permission request follows. The fragment must then forward the permission answer to
 * onFilePermission and the activity result to onFileResult, which turns the picked content Uri
 * into a file Uri and answers the stored callback once.
 */
package net.garrimex.ui.webkit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.garrimex.core.util.permission.Permission;
import net.garrimex.core.util.permission.PermissionRequester;
import net.garrimex.settings.LocaleManager;
import net.garrimex.util.PathUtils;

/**
 * Feeds page progress to GarriMexWebProgress, shows full-screen custom views over the activity
 * content, and returns file chooser results to the page.
 */
public class GarriMexWebChromeClient extends WebChromeClient {
    private final Fragment fragment;
    private final GarriMexWebProgress progress;

    /**
     * Non-null only while a full-screen view is shown; onHideCustomView uses it to know what to
     * remove.
     */
    private View customView = null;
    /**
     * The activity's android.R.id.content container; it stays null when the fragment had no
     * activity at construction, and then custom views are ignored.
     */
    private ViewGroup contentView;
    private Window window;

    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser and cleared after one delivery, so each chooser request is answered
     * at most once.
     */
    private ValueCallback<Uri[]> uploadMessages;


    public GarriMexWebChromeClient(Fragment fragment, GarriMexWebProgress progress) {
        this.fragment = fragment;
        this.progress = progress;
        // The window and content view are captured once here, so a fragment not yet attached
        // leaves both null for this client's lifetime.
        if (fragment.getActivity() != null) {
            this.window = fragment.getActivity().getWindow();
            contentView = window.getDecorView().findViewById(android.R.id.content);
        }
    }

    /**
     * 申请存储权限
     */
    private void requestFilePermission() {
        PermissionRequester requester = PermissionRequester.getInstance();
        requester.setTarget(fragment);
        // The fragment's permission handler has to match 1001 before it calls onFilePermission.
        requester.setRequestCode(1001);
        requester.setPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Manifest.permission.READ_EXTERNAL_STORAGE : "");
        requester.request();
    }

    /**
     * The answer to the storage request (code 1001), passed on by the fragment's Permission
     * handler: once granted, the file picker opens with request code 1, the code onFileResult
     * handles; otherwise the page's chooser gets no file.
     */
    public void onFilePermission(Permission.Result result) {
        if (result == Permission.Result.GRANTED) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            fragment.startActivityForResult(intent, 1);
        } else {
            onFileResult(1, Activity.RESULT_CANCELED, null);
        }
    }

    public void onFileResult(int requestCode, int resultCode, Intent intent) {
        // Results with any other request code are ignored, so the fragment can forward every
        // activity result here.
        if (requestCode != 1) {
            return;
        }

        try {
            // With no pending chooser the result is stale or duplicated, and nothing is delivered.
            if (uploadMessage == null && uploadMessages == null) {
                return;
            }

            // A cancelled pick or a missing intent leaves result null.
            Uri result = intent != null && resultCode == Activity.RESULT_OK
                    ? intent.getData() : null;

            if (uploadMessages != null) {
                // When no path is found the multi-file callback receives null, which WebView
                // treats as a cancelled choice.
                String path = PathUtils.getPath(LocaleManager.getInstance().getAppContext(), result);
                Uri[] uris = path != null ? new Uri[]{Uri.fromFile(new File(path))} : null;
                uploadMessages.onReceiveValue(uris);
                // Cleared after delivery, because WebView expects one answer per chooser request.
                uploadMessages = null;
            } else if (uploadMessage != null) {
                if (result != null) {
                    String path = PathUtils.getPath(LocaleManager.getInstance().getAppContext(), result);
                    result = path != null ? Uri.fromFile(new File(path)) : null;

                    uploadMessage.onReceiveValue(result);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = null;
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers of onFileResult never see it.
            e.printStackTrace();
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();

        // There is nothing to undo if no view was shown or the content view was never found.
        if (customView == null || contentView == null) {
            return;
        }
        contentView.removeView(customView);

        customView = null;

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The AND with the complement clears only the fullscreen bit and leaves the window's other
        // flags as they were.
        layoutParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(layoutParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress is WebView's 0 to 100 loading value, passed through unchanged.
        progress.setProgress(newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        if (view == null || contentView == null) {
            return;
        }

        customView = view;
        customView.setBackgroundColor(Color.BLACK);
        // Added as the content view's last child, so it draws on top of the page.
        contentView.addView(customView);

        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A new chooser replaces any callback still pending.
        uploadMessages = filePathCallback;
        requestFilePermission();
        // Returning true tells WebView the chooser is handled here, so the stored callback must
        // later receive a value.
        return true;
    }
}
