package net.garrimex.ui.adapter.item;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;

import java.util.List;

import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.ItemViewDelegate;
import net.garrimex.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter2.CompositeAdapter;

/**
 * Base of the chat message rows: each kind names its layout, the messages it shows (by their
 * type), and binds them. Clicks go to the CompositeAdapter's listener.
 */
public abstract class BaseMessageItem implements ItemViewDelegate<MediaItem> {

    protected final Context context;
    protected CompositeAdapter.CompositeListener listener;
    /** Right-to-left bubbles for an Arabic interface. */
    protected final boolean arabic;

    public BaseMessageItem(Context context) {
        this.context = context;
        this.arabic = "ar".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public void setListener(CompositeAdapter.CompositeListener listener) {
        this.listener = listener;
    }

    public abstract int getLayoutRes();

    public abstract void bindView(ViewHolder holder, MediaItem item, int position);

    public abstract boolean isForType(MediaItem item, int position);

    @Override
    public void convert(ViewHolder viewHolder, MediaItem item, int position) {
        bindView(viewHolder, item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return getLayoutRes();
    }

    @Override
    public boolean isForViewType(MediaItem item, int position) {
        return isForType(item, position);
    }

    @Override
    public void onDataChanged(List<MediaItem> list) {
    }

    protected int dpToPx(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * The message text with its web links made clickable.
     */
    protected CharSequence formatText(String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }
}
