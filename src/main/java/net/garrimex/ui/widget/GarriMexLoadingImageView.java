/*
 * Loads a media item's thumbnail, or else its path, into itself with Picasso, scaled down to fit a
 * 200 dp square. The loading flag is set before the request and cleared by Picasso's callback on
 * success or error. Callers such as RobotImageItem read it through isLoading.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import net.garrimex.model2.MediaItem;

/**
 * Shows the image of a media message (the thumbnail of a video), a local file or a URL, and
 * tells whether it is still loading.
 */
public class GarriMexLoadingImageView extends AppCompatImageView {

    private boolean loading;

    public GarriMexLoadingImageView(Context context) {
        super(context);
    }

    public GarriMexLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Context context, MediaItem item) {
        String source = item.getThumbnailPath() != null ? item.getThumbnailPath() : item.getPath();
        // 200 dp in pixels; for example density 3 gives 600.
        int maxSize = (int) (200 * context.getResources().getDisplayMetrics().density);
        loading = true;
        // Any source starting with "http", which includes https, is fetched as a URL; anything
        // else is read as a local file path.
        RequestCreator request = source.startsWith("http") ? Picasso.get().load(source) : Picasso.get().load(new File(source));
        // centerInside keeps the aspect ratio, and onlyScaleDown leaves images already smaller
        // than the square at their size.
        request.resize(maxSize, maxSize).centerInside().onlyScaleDown().into(this, new Callback() {
            @Override
            public void onSuccess() {
                loading = false;
            }

            @Override
            public void onError(Exception e) {
                loading = false;
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }
}
