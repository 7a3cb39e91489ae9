package net.garrimex.ui.adapter.message;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garrimex.R;
import net.garrimex.api.AppConfig;
import net.garrimex.core.util.viewer.ImageViewer;
import net.garrimex.model2.MediaItem;
import net.garrimex.thread.AsyncExecutors;
import net.garrimex.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.item.BaseMessageItem;
import net.garrimex.ui.dialog2.SkinResourceManager;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.util.Logger;

public class UserVideoItem extends BaseMessageItem {

  /**
   * The cached pool starts threads on demand, so thumbnail generation stays off the thread that
   * binds views.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();

  public UserVideoItem(Context context) {
    super(context);
  }

  final void bindVideo(final ViewHolder holder, final MediaItem item, final int position) {
    final GarriMexLoadingImageView view = holder.getView(R.id.garrimex_iv_holder);

    view.load(context, item);

    // Status 1002 offers retry in place of opening the viewer.
    if (item.getStatus() == 1002) {
      holder.setVisible(R.id.garrimex_iv_msg_retry, true);
      // A recycled holder may still carry the viewer tap of the video it showed before.
      view.setOnClickListener(null);
      holder.setOnClickListener(R.id.garrimex_iv_msg_retry, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (UserVideoItem.this.listener != null) {
            UserVideoItem.this.listener.onRetryClicked(position, item);
          }
        }
      });
    } else {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (view.isLoading()) {
            return;
          }
          ImageViewer viewer = ImageViewer.create(context);
          // The viewer gets both the thumbnail and the video path.
          viewer.setSource(item.getThumbnailPath(), item.getPath());
          viewer.show();
        }
      });
    }
  }

  @Override
  public int getLayoutRes() {
    return R.layout.garrimex_ada_msg_user_video;
  }

  @Override
  public void bindView(final ViewHolder holder, final MediaItem item, final int position) {
    holder.setVisible(R.id.garrimex_iv_portrait, AppConfig.showPortrait);
    SkinResourceManager.loadImageInto(-3, holder.getView(R.id.garrimex_iv_portrait));
    // The retry button is reset here because bindVideo may run later, after the thumbnail is
    // generated, and only turns it on.
    holder.setVisible(R.id.garrimex_iv_msg_retry, false);
    // The row's message, so a thumbnail made later binds only while the holder still shows it.
    holder.getItemView().setTag(item);

    // A null thumbnail path means one must be generated before binding.
    if (item.getThumbnailPath() != null) {
      bindVideo(holder, item, position);
    } else {
      // No thumbnail yet: create it in the background, then bind
      if (executor != null) {
        executor.execute(new VideoLoadTask(item, holder, position));
      }
    }
  }

  @Override
  public boolean isForType(MediaItem item, int position) {
    // Type 7 routes user video messages to this item.
    return item.getType() == 7;
  }

  class VideoLoadTask implements Runnable {
    final MediaItem item;
    final ViewHolder holder;
    final int position;

    VideoLoadTask(MediaItem item, ViewHolder holder, int position) {
      this.item = item;
      this.holder = holder;
      this.position = position;
    }

    @Override
    public void run() {
      // Generation runs on the pool thread. Binding is handed to the main thread through
      // AsyncExecutors afterwards rather than done here.
      item.generateThumbnail();
      // If the activity is finishing once the thumbnail is ready, binding is skipped so a closing
      // screen's views are not touched.
      if(context instanceof Activity && ((Activity)context).isFinishing()) {
        Logger.warn("You cannot start a load for a destroyed activity, interrupt current invoke.");
        return;
      }

      AsyncExecutors.getExecutor().executeAndPostResult(new VideoBindTask());
    }

    class VideoBindTask implements Runnable {
      @Override
      public void run() {
        // The holder may have been recycled for another message while the thumbnail was made.
        if (holder.getItemView().getTag() == item) {
          bindVideo(holder, item, position);
        }
      }
    }
  }
}
