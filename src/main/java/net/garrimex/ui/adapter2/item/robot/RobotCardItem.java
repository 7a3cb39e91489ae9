/*
 * Binds a type-5 bot reply, which must be a MediaDetail, into the card layout: the answer through
 * the inherited bindText, the FAQ title, and a helpful / not helpful row whose two buttons share
 * one click handler. Every bind first resets the visibility, with the vote row shown and the
 * advice entry hidden, before any click handler is attached. Clicks go to the inherited listener;
 * without one, only the visibility and text are set. The advice entry receives a content id
 * derived by contentId from the FAQ link's URL, or the FAQ id as a fallback.
 */
package net.garrimex.ui.adapter2.item.robot;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.garrimex.R;
import net.garrimex.api.AppConfig;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.ViewHolder;

/**
 * A bot reply that matched a FAQ (type 5): the answer, the FAQ's link (opens the article), and
 * helpful / not helpful. After "not helpful" the advice entry lets the player write feedback.
 */
public class RobotCardItem extends RobotTextItem {

    public RobotCardItem(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.garrimex_ada_msg_robot_card;
    }

    @Override
    public void bindView(final ViewHolder holder, MediaItem item, int position) {
        // Relies on every type-5 item being a MediaDetail; any other MediaItem reaching this
        // binder throws ClassCastException here.
        final MediaDetail detail = (MediaDetail) item;
        holder.setVisible(R.id.garrimex_iv_portrait, AppConfig.showPortrait);
        bindText(holder, detail.getMessage());
        holder.setVisible(R.id.garrimex_tv_faq_title, detail.getFaqLink() != null);
        // Reset on each bind, so a row that was voted on before starts again with the vote row and
        // no advice entry.
        holder.setVisible(R.id.garrimex_ll_evaluate_faq, true);
        holder.setVisible(R.id.garrimex_tv_advice, false);
        // With no listener nothing below runs, so no view of the card gets a click handler.
        if (listener == null) {
            return;
        }
        if (detail.getFaqLink() != null) {
            holder.setText(R.id.garrimex_tv_faq_title, detail.getFaqLink().getTitle());
            holder.setOnClickListener(R.id.garrimex_tv_faq_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFaqLinkClicked(detail);
                }
            });
        }
        // One handler for both buttons, told apart by view id: a tap on the un-helpful icon gives
        // solved false, reports it with the message timestamp, hides the vote row and shows the
        // advice entry; a tap on helpful hides both.
        View.OnClickListener vote = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean solved = v.getId() == R.id.garrimex_iv_helpful;
                listener.onHelpfulVoted(solved, detail.getTimestamp());
                holder.setVisible(R.id.garrimex_ll_evaluate_faq, false);
                holder.setVisible(R.id.garrimex_tv_advice, !solved);
            }
        };
        holder.setOnClickListener(R.id.garrimex_iv_helpful, vote);
        holder.setOnClickListener(R.id.garrimex_iv_un_helpful, vote);
        final TextView advice = holder.getView(R.id.garrimex_tv_advice);
        // Enabled again on each bind; the view itself is passed to onAdviceClicked together with
        // the message and its content id.
        advice.setEnabled(true);
        advice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdviceClicked(advice, detail, contentId(detail));
            }
        });
    }

    @Override
    public boolean isForType(MediaItem item, int position) {
        return item.getType() == 5;
    }

    /**
     * The FAQ's content id, taken from its link ("...?id=<content id>").
     */
    private static String contentId(MediaDetail detail) {
        String url = detail.getFaqLink() != null ? detail.getFaqLink().getUrl() : null;
        // For a URL ending in ?id=42, index points at "?id=" and the result is 42; any text after
        // the id, such as further parameters, stays in the result.
        int index = TextUtils.indexOf(url, "?id=");
        // The offset of 4 is the length of "?id="; when the marker is absent the FAQ id of the
        // message is used instead.
        return index != -1 ? url.substring(index + 4) : detail.getFaqId();
    }
}
