package net.garrimex.ui.adapter.message;

import android.content.Context;
import android.view.View;

import net.garrimex.R;
import net.garrimex.api.AppConfig;
import net.garrimex.core.util.viewer.ImageViewer;
import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.item.BaseMessageItem;
import net.garrimex.ui.dialog2.SkinResourceManager;
import net.garrimex.ui.widget.GarriMexLoadingImageView;

public class UserImageItem extends BaseMessageItem {

  public UserImageItem(Context context) {
    super(context);
  }

  @Override public int getLayoutRes() {
    return R.layout.garrimex_ada_msg_user_image;
  }

  @Override public void bindView(ViewHolder holder, final MediaItem item, final int position) {
    holder.setVisible(R.id.garrimex_iv_portrait, AppConfig.showPortrait);
    SkinResourceManager.loadImageInto(-3, holder.getView(R.id.garrimex_iv_portrait));
    // The retry button is hidden first because this holder may have shown a failed item before;
    // only status 1002 turns it back on.
    holder.setVisible(R.id.garrimex_iv_msg_retry, false);

    final GarriMexLoadingImageView view = holder.getView(R.id.garrimex_iv_holder);

    view.load(context, item);

    // This state offers a retry button instead of the image preview
    if (item.getStatus() == 1002) {
      holder.setVisible(R.id.garrimex_iv_msg_retry, true);
      // A recycled holder may still carry the viewer tap of the image it showed before.
      view.setOnClickListener(null);
      // A tap does nothing when no listener is set.
      holder.setOnClickListener(R.id.garrimex_iv_msg_retry, new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (UserImageItem.this.listener != null) {
            UserImageItem.this.listener.onRetryClicked(position, item);
          }
        }
      });
    } else {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Taps during loading are ignored, so the viewer never opens on an image that has not
          // finished loading.
          if (view.isLoading()) {
            return;
          }
          ImageViewer viewer = ImageViewer.create(context);
          viewer.setSource(item.getPath());
          viewer.show();
        }
      });
    }
  }

  /**
   * Type 6 routes user image messages to this item.
   */
  @Override public boolean isForType(MediaItem item, int position) {
    return item.getType() == 6;
  }
}
