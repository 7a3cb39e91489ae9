/*
 * Builds a full-screen dialog for the last of the given sources. A single source is loaded as a
 * picture through Picasso, while two or more make the last one play in a VideoView. Sources
 * beginning with "http" are loaded from the network and others as local files, and a tap on the
 * view dismisses the dialog.
 */
package net.garrimex.core.util.viewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows a picture full screen over a black backdrop, or plays a video when a second source (the
 * video) follows the thumbnail. A tap closes it.
 */
public class ImageViewer {

    private final Context context;
    /**
     * Starts empty, so show() does nothing until setSource is called.
     */
    private String[] sources = new String[0];

    private ImageViewer(Context context) {
        this.context = context;
    }

    public static ImageViewer create(Context context) {
        return new ImageViewer(context);
    }

    public ImageViewer setSource(String... sources) {
        this.sources = sources;
        return this;
    }

    public void show() {
        // With no sources, or a null last source, there is nothing to show and no dialog opens.
        if (sources.length == 0 || sources[sources.length - 1] == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view;
        String source = sources[sources.length - 1];
        // Only the count decides: with ("thumb.jpg", "clip.mp4") the video plays, and the first
        // entry is never loaded.
        if (sources.length > 1) {
            VideoView video = new VideoView(context);
            video.setVideoURI(source.startsWith("http") ? Uri.parse(source) : Uri.fromFile(new File(source)));
            video.start();
            view = video;
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (source.startsWith("http")) {
                Picasso.get().load(source).into(image);
            } else {
                Picasso.get().load(new File(source)).into(image);
            }
            view = image;
        }
        view.setBackgroundColor(Color.BLACK);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fills the whole window, so a tap anywhere lands on the view and closes the dialog.
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
