package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the share dialog. A share
 * by a signed-in user is recorded and succeeds; without a signed-in user it is cancelled.
 */
public class ShareDialog {
    private static final List<String> shared = new ArrayList<>();
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    /** The links shared so far, as "url quote". */
    public static synchronized List<String> getShared() {
        return new ArrayList<>(shared);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (!AccessToken.isCurrentAccessTokenActive()) {
            callback.onCancel();
            return;
        }
        synchronized (ShareDialog.class) {
            shared.add(content.getContentUrl() + " " + content.getQuote());
        }
        callback.onSuccess(new Sharer.Result(String.valueOf(shared.size())));
    }
}
