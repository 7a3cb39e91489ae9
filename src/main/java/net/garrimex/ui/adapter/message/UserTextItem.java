/*
 * Renders the user's own text messages. bindView passes the message text and status to
 * bindMessage. bindMessage fills the bubble and caps its width from the screen size and margins.
 * It then sets the bubble skin, text color, sending indicator and retry or failed icon from the
 * status.
 */
package net.garrimex.ui.adapter.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import net.garrimex.R;
import net.garrimex.api.AppConfig;
import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.item.BaseMessageItem;
import net.garrimex.ui.dialog2.SkinResourceManager;

public class UserTextItem extends BaseMessageItem {

  public UserTextItem(Context context) {
    super(context);
  }

  /**
   * Subtracts twice the sum of the portrait's right margin, the text's right margin and 39dp from
   * the screen width. For example, a 1080px screen with margins of 20 and 10 and 39dp at 3x
   * density (117px) gives 1080 - 2 * 147 = 786px.
   */
  private int getMaxBubbleWidth(ViewHolder holder) {
    ImageView portraitImageView = holder.getView(R.id.garrimex_iv_portrait);
    TextView textView = holder.getView(R.id.garrimex_admin_message_text);

    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    int size = ((ViewGroup.MarginLayoutParams) portraitImageView.getLayoutParams()).rightMargin;
    size += ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).rightMargin;
    size += dpToPx(context, 39.0);
    return (screenWidth - size * 2);
  }

  /**
   * The skin image under key 8 replaces the default bubble drawable only when the skin manager
   * reports a non-empty path for it.
   */
  private void setBubbleBackground(TextView view, int defaultResId) {
    if(TextUtils.isEmpty(SkinResourceManager.getPath(8))) {
      view.setBackgroundResource(defaultResId);
    } else {
      SkinResourceManager.applyBackground(8, view);
    }
  }

  private void bindMessage(ViewHolder holder, String message, int state) {
    holder.setVisible(R.id.garrimex_iv_portrait, AppConfig.showPortrait);
    SkinResourceManager.loadImageInto(-3, holder.getView(R.id.garrimex_iv_portrait));

    TextView textView = holder.getView(R.id.garrimex_admin_message_text);
    textView.setText(formatText(message));
    // Lets clickable spans in the formatted text respond to taps.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    // The computed width is floored at 200dp, so a narrow screen or large margins still leave a
    // usable bubble. For example, a result of 400px on a 3x screen becomes 600px.
    textView.setMaxWidth(Math.max(getMaxBubbleWidth(holder), dpToPx(context, 200.0)));
    AppCompatImageButton retry = holder.getView(R.id.garrimex_iv_msg_retry);

    // The state comes from the item status: 1001 shows the sending view with gray text, 1002 shows
    // the retry icon, 1003 shows neither view, and 1004 shows the failed icon. Any other value
    // leaves the views as this holder last had them.
    switch (state) {
      case 1001:
        // Only the sending state uses its own Arabic drawable; the other three states share one
        // Arabic background.
        setBubbleBackground(textView, arabic ? R.drawable.garrimex_bg_msg_user_sending_ar : R.drawable.garrimex_bg_msg_user);
        holder.setVisible(R.id.garrimex_iv_msg_sending, true);
        holder.setVisible(R.id.garrimex_iv_msg_retry, false);
        textView.setTextColor(Color.parseColor("#777982"));
        break;
      case 1002:
        setBubbleBackground(textView, arabic ? R.drawable.garrimex_bg_msg_user_ar : R.drawable.garrimex_bg_msg_user);
        holder.setVisible(R.id.garrimex_iv_msg_sending, false);
        holder.setVisible(R.id.garrimex_iv_msg_retry, true);
        retry.setImageResource(R.drawable.garrimex_svg_iv_msg_retry);
        textView.setTextColor(Color.parseColor("#333333"));
        break;
      case 1003:
        setBubbleBackground(textView, arabic ? R.drawable.garrimex_bg_msg_user_ar : R.drawable.garrimex_bg_msg_user);
        holder.setVisible(R.id.garrimex_iv_msg_sending, false);
        holder.setVisible(R.id.garrimex_iv_msg_retry, false);
        textView.setTextColor(Color.parseColor("#333333"));
        break;
      case 1004:
        setBubbleBackground(textView, arabic ? R.drawable.garrimex_bg_msg_user_ar : R.drawable.garrimex_bg_msg_user);
        holder.setVisible(R.id.garrimex_iv_msg_sending, false);
        holder.setVisible(R.id.garrimex_iv_msg_retry, true);
        retry.setImageResource(R.drawable.garrimex_svg_iv_msg_failed);
        textView.setTextColor(Color.parseColor("#333333"));
        break;
      default:
        break;
    }
  }

  @Override public int getLayoutRes() {
    return R.layout.garrimex_ada_msg_user;
  }

  @Override public void bindView(ViewHolder holder, final MediaItem item, final int position) {
    bindMessage(holder, item.getPath(), item.getStatus());
    // The listener is attached on every bind, whatever the status, so it captures the current
    // position and item of this holder.
    holder.setOnClickListener(R.id.garrimex_iv_msg_retry, new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.onRetryClicked(position, item);
        }
      }
    });
  }

  /**
   * Types 2 and 3 both render as user text. BaseChatFragment clears the input for the same two
   * types.
   */
  @Override public boolean isForType(MediaItem item, int position) {
    return item.getType() == 2
        || item.getType() == 3;
  }
}
