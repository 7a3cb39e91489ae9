/*
 * Gives the picture selector one shared ImageEngine, and every load it performs goes through
 * Picasso. Strings starting with "/" load as files and all others as URIs. Folder covers and grid
 * cells are scaled and cropped to their view, while full images load at their own size.
 */
package com.utils.uploadpic;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * What the picture selector needs from the game: its image loading, over Picasso.
 */
public class PictureSupport {
    private static final ImageEngine imageEngine = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // fit waits until the view is measured and decodes to that size. centerCrop then fills
            // the view by cutting the overflow.
            load(url).fit().centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            load(url).fit().centerCrop().into(imageView);
        }
    };

    /** Selected media come as content:// or file URIs, or as plain file paths. */
    private static RequestCreator load(String url) {
        return url.startsWith("/") ? Picasso.get().load(new File(url)) : Picasso.get().load(Uri.parse(url));
    }

    public static ImageEngine getImageEngine() {
        return imageEngine;
    }
}
