/*
 * Shows a type-8 message in the RobotTextItem layout as just an image: header, hidden text, hidden
 * action row, and the message path loaded into the image view. bindImage is also reused by
 * RobotLinkItem for the link it finds in text. A tap opens ImageViewer only after
 * GarriMexLoadingImageView reports the load as ended, whether it succeeded or failed.
 */
package net.garrimex.ui.adapter2.item.robot;

import android.content.Context;
import android.view.View;

import net.garrimex.R;
import net.garrimex.core.util.viewer.ImageViewer;
import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexLoadingImageView;

/**
 * An agent message that is a single image link (width 8). A tap opens the image full screen once
 * it is loaded.
 */
public class RobotImageItem extends RobotTextItem {

    public RobotImageItem(Context context) {
        super(context);
    }

    @Override
    public void bindView(ViewHolder holder, MediaItem item, int position) {
        bindHeader(holder, item);
        // Passing null makes bindText hide the text view, since it treats empty text as GONE.
        bindText(holder, null);
        // Hidden by hand because this binder skips the action building done in
        // RobotTextItem.bindView.
        holder.setVisible(R.id.garrimex_ll_robot_actions, false);
        bindImage(holder, item.getPath());
    }

    @Override
    public boolean isForType(MediaItem item, int position) {
        return item.getType() == 8;
    }

    void bindImage(ViewHolder holder, final String url) {
        holder.setVisible(R.id.garrimex_iv_holder, true);
        final GarriMexLoadingImageView view = holder.getView(R.id.garrimex_iv_holder);
        // load takes a MediaItem, so the URL is wrapped in a new one; load uses its thumbnail path
        // when not null, otherwise this path.
        MediaItem image = new MediaItem();
        image.setPath(url);
        view.load(context, image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the image is still loading are ignored.
                if (!view.isLoading()) {
                    ImageViewer.create(context).setSource(url).show();
                }
            }
        });
    }
}
