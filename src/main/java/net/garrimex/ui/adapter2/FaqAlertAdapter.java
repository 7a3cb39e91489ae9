/*
 * Lists Attachment titles and, when an item carries a search key, colors every occurrence of that
 * key in the main color regardless of case. A tap on any title goes to the single click listener
 * given to the constructor, which receives the tapped TextView rather than the item. Without a
 * search key the plain title is shown.
 */
package net.garrimex.ui.adapter2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import net.garrimex.R;
import net.garrimex.ui.adapter.SingleTypeAdapter;
import net.garrimex.ui.adapter.ViewHolder;
import net.garrimex.model3.Attachment;
import net.garrimex.util.ColorUtils;

public class FaqAlertAdapter extends SingleTypeAdapter<Attachment> {

    private View.OnClickListener clickListener;

    public FaqAlertAdapter(Context context, View.OnClickListener listener) {
        super(context);
        clickListener = listener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.garrimex_ada_faq_alert;
    }

    @Override
    protected void bindItem(ViewHolder vh, final Attachment item, int position) {
        TextView tvItem = vh.getView(R.id.garrimex_tv_faq_title);
        if (!TextUtils.isEmpty(item.getSearchKey())) {
            // Both strings are lower-cased, so matching ignores case, while the spans are set on
            // the original title.
            final String keyword = item.getSearchKey().toLowerCase();
            final String text = item.getTitle().toLowerCase();
            final int color = ColorUtils.getColor(context, R.color.garrimex_color_main);
            Spannable span = new SpannableString(item.getTitle());
            // within lower case
            int start = 0;
            // The next search starts at the end of the last match, so matches never overlap: title
            // "aaa" with key "aa" colors only positions 0 to 2, then the search from 2 finds
            // nothing. The key is non-empty, so start always moves forward and the loop ends.
            while (true) {
                int index = TextUtils.indexOf(text, keyword, start);
                if (index < 0) {
                    break;
                }
                span.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = index + keyword.length();
            }
            tvItem.setText(span);
        } else {
            tvItem.setText(item.getTitle());
        }
        // A new click listener is set on each bind because views are recycled; with a null
        // listener the taps are ignored.
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null ) {
                    clickListener.onClick(v);
                }
            }
        });
    }
}
