/*
 * Renders time-hint rows in the chat list: bindView treats the row's root view as a TextView and
 * fills it with a relative date and time parsed from the message path.
 */
package net.garrimex.ui.adapter.hint;

import android.content.Context;
import android.widget.TextView;

import net.garrimex.R;
import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.item.BaseMessageItem;
import net.garrimex.util.DateUtils;

public class HintMessageItem extends BaseMessageItem {

  public HintMessageItem(Context context) {
    super(context);
  }

  @Override public int getLayoutRes() {
    return R.layout.garrimex_ada_msg_hint;
  }

  @Override public void bindView(ViewHolder holder, final MediaItem item, int position) {
    TextView dateView = (TextView) holder.getItemView();
    // The path holds the timestamp as decimal digits, as BaseChatFragment writes it; a path that
    // is not numeric makes parseLong throw.
    dateView.setText(DateUtils.formatRelativeDateTime(context.getResources(), Long.parseLong(item.getPath())));
  }

  /**
   * Type 4 marks time hints, the same type BaseChatFragment uses when it inserts them.
   */
  @Override public boolean isForType(MediaItem item, int position) {
    return item.getType() == 4;
  }
}
