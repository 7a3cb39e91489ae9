/*
 * Renders a FAQ list whose rows share one layout, with Attachment.getType choosing the style and
 * the click action. Type 1 is a header drawn larger, types 2 and 3 are plain content titles, and
 * type 4 is a search result with the key highlighted; other types get no binding. Row clicks go to
 * the FaqListener, chosen by the same type codes, and are dropped while no listener is set.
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

public class FaqListAdapter extends SingleTypeAdapter<Attachment> {

    public interface FaqListener {

        void onSectionClick(String sectionId);

        void onLinkClick(String mainId, String contentId, String searchMatch);

        /**
         * Called for header rows with the row's has-sub-sections flag and id.
         */
        void onToggle(boolean hasSubSections, String sectionId);
    }

    /**
     * A no-op FaqListener, so a caller can extend it and override only the events it needs.
     */
    public static class EmptyFaqListener implements FaqListener {
        @Override
        public void onSectionClick(String sectionId) {
        }

        @Override
        public void onLinkClick(String mainId, String contentId, String searchMatch) {

        }

        @Override
        public void onToggle(boolean hasSubSections, String sectionId) {

        }
    }

    /**
     * Read when a row is clicked, not when it is bound, so a listener set later also serves rows
     * already on screen.
     */
    private FaqListener listener;

    public FaqListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.garrimex_ada_faq_list;
    }

    @Override
    protected void bindItem(ViewHolder vh, final Attachment item, int position) {
        switch (item.getType()) {
            // header
            case 1: {
                bindHeader(vh, item);
            }
            break;
            // section or link
            case 2:
            case 3: {
                bindContentTitle(vh, item);
            }
            break;
            // faq with highlighted keyword
            case 4: {
                bindHighlightedTitle(vh, item);
            }
            break;
        }

        // The whole row is clickable, and the item is captured per bind so a recycled row always
        // reports its current attachment.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Type 1 toggles, type 2 opens a section, and types 3 and 4 open a link with
                    // id, content id and search key. Other types ignore the click.
                    switch (item.getType()) {
                        case 1:
                            listener.onToggle(item.hasSubSections(), item.getId());
                            break;
                        case 2:
                            listener.onSectionClick(item.getId());
                            break;
                        case 3:
                        case 4:
                            listener.onLinkClick(item.getId(), item.getContentId(), item.getSearchKey());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Every bind method sets color and size each time, because one layout is reused across types
     * and a row could otherwise keep the style of the item it showed before. The size is in sp,
     * the TextView default unit.
     */
    private void bindHeader(ViewHolder vh, Attachment item) {
        TextView tvTitle = vh.getView(R.id.garrimex_tv_title);
        tvTitle.setText(item.getTitle());
        tvTitle.setTextColor(context.getResources().getColor(R.color.garrimex_color_text_title));
        tvTitle.setTextSize(17);
    }

    private void bindContentTitle(ViewHolder vh, Attachment item) {
        TextView tvTitle = vh.getView(R.id.garrimex_tv_title);
        tvTitle.setText(item.getTitle());

        tvTitle.setTextColor(context.getResources().getColor(R.color.garrimex_color_text_content));
        tvTitle.setTextSize(15);

    }

    /**
     * Search results use the header color at content size, so they stand apart from both plain
     * content titles and headers.
     */
    private void bindHighlightedTitle(ViewHolder vh, Attachment item) {
        try {
            TextView tvTitle = vh.getView(R.id.garrimex_tv_title);
            tvTitle.setTextColor(context.getResources().getColor(R.color.garrimex_color_text_title));
            tvTitle.setTextSize(15);
            if (!TextUtils.isEmpty(item.getSearchKey())) {
                // Matching ignores case because both strings are lower-cased. The search key is
                // non-empty, so each search starts past the last match and the loop ends.
                final String keyword = item.getSearchKey().toLowerCase();
                final String text = item.getTitle().toLowerCase();
                final int color = ColorUtils.getColor(context, R.color.garrimex_color_main);
                Spannable span = new SpannableString(item.getTitle());
                // within lower case
                for (int index = TextUtils.indexOf(text, keyword, 0); index >= 0;
                        index = TextUtils.indexOf(text, keyword, index + keyword.length())) {
                    span.setSpan(new ForegroundColorSpan(color), index, Math.min(index + keyword.length(), text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvTitle.setText(span);
            } else {
                tvTitle.setText(item.getTitle());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setListener(FaqListener listener) {
        this.listener = listener;
    }
}
