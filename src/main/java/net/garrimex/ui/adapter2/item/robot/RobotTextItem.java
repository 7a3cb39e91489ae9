/*
 * Binds type-1 messages and provides the shared helpers that the image, link and card binders
 * reuse: bindHeader for the portrait and name, and bindText for the message text. bindView shows
 * the MediaDetail message or, for a plain MediaItem, its path, hides the image, and rebuilds the
 * action row from scratch: one entry per action name, then the form link, then the FAQ link, each
 * added only when its loaded flag is set and its value is not null. The row is hidden when it ends
 * up empty. When a listener is set, links in the text are rerouted to it by linkToListener.
 */
package net.garrimex.ui.adapter2.item.robot;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.R;
import net.garrimex.api.AppConfig;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.item.BaseMessageItem;

/**
 * A text message of the bot or of an agent (type 1). A bot reply also shows its action buttons,
 * which ask their text as the next question, its form link (url2) and its FAQ link (url). A link
 * in the text opens in the support screen.
 */
public class RobotTextItem extends BaseMessageItem {

    public RobotTextItem(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.garrimex_ada_msg_robot;
    }

    @Override
    public void bindView(ViewHolder holder, MediaItem item, int position) {
        bindHeader(holder, item);
        // A plain MediaItem gets text from its path and never gets actions.
        final MediaDetail detail = item instanceof MediaDetail ? (MediaDetail) item : null;
        bindText(holder, detail != null ? detail.getMessage() : item.getPath());
        holder.setVisible(R.id.garrimex_iv_holder, false);

        LinearLayout actions = holder.getView(R.id.garrimex_ll_robot_actions);
        // Cleared first so entries from an earlier bind of this row don't pile up.
        actions.removeAllViews();
        if (detail != null && listener != null) {
            if (detail.isActionsLoaded() && detail.getActions() != null) {
                for (final String name : detail.getActions()) {
                    addAction(actions, name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each entry sends its own action name, captured when the entry is
                            // created.
                            listener.onActionClicked(name);
                        }
                    });
                }
            }
            if (detail.isFormLinkLoaded() && detail.getFormLink() != null) {
                addAction(actions, detail.getFormLink().getTitle(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The form link is read again at click time, not taken from bind time.
                        listener.onFormLinkClicked(detail.getTimestamp(), detail.getFormLink().getUrl());
                    }
                });
            }
            if (detail.isFaqLinkLoaded() && detail.getFaqLink() != null) {
                addAction(actions, detail.getFaqLink().getTitle(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFaqLinkClicked(detail);
                    }
                });
            }
        }
        // Example: two actions and a FAQ link give 3 children and the row shows; with no listener
        // there are 0 children and the row is GONE.
        actions.setVisibility(actions.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isForType(MediaItem item, int position) {
        return item.getType() == 1;
    }

    /**
     * Portrait, and the agent's nickname when there is one.
     */
    void bindHeader(ViewHolder holder, MediaItem item) {
        holder.setVisible(R.id.garrimex_iv_portrait, AppConfig.showPortrait);
        holder.setText(R.id.garrimex_tv_robot_name, item.getTitle());
        // setText runs either way; the name view is hidden for a null or empty title.
        holder.setVisible(R.id.garrimex_tv_robot_name, !TextUtils.isEmpty(item.getTitle()));
    }

    void bindText(ViewHolder holder, String text) {
        TextView textView = holder.getView(R.id.garrimex_admin_message_text);
        // Null or empty text hides the view, but its text is still set below.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Without a listener the formatted text keeps its URL spans unchanged.
        textView.setText(listener != null ? linkToListener(formatText(text)) : formatText(text));
        // Needed for taps on both URLSpan and the replacement ClickableSpan to reach their
        // onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Links in the text go to the listener instead of a browser.
     */
    private CharSequence linkToListener(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        // Each URLSpan is swapped for a ClickableSpan over the same start and end; text without
        // URL spans comes back unchanged as a SpannableString.
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // Removed first so a tap fires only the listener and not the URLSpan's own opening of
            // the URL.
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The URL comes from the removed span, kept by the closure.
                    listener.onLinkClicked(span.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private void addAction(LinearLayout actions, String text, View.OnClickListener onClick) {
        TextView action = new TextView(context);
        action.setText(text);
        action.setTextColor(context.getResources().getColor(R.color.garrimex_color_main));
        // 8 dp of padding above and below each entry, converted by the inherited dpToPx.
        int padding = dpToPx(context, 8);
        action.setPadding(0, padding, 0, padding);
        action.setOnClickListener(onClick);
        actions.addView(action);
    }
}
