/*
 * Shows OperateFaq rows with an image, a title and an update date, and reports a row tap as that
 * item's faq id to the listener passed to the constructor. The image url is first run through
 * UrlUtils.replaceHostDomain, then loaded by Picasso into the row's image view. A null listener
 * makes taps do nothing.
 */
package net.garrimex.ui.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import net.garrimex.R;
import net.garrimex.ui.adapter.SingleTypeAdapter;
import net.garrimex.ui.adapter.ViewHolder;
import com.squareup.picasso.Picasso;
import net.garrimex.faq.model.OperateFaq;
import net.garrimex.util.UrlUtils;

public class OperationAdapter extends SingleTypeAdapter<OperateFaq> {

    private OperationClickListener listener;

    public OperationAdapter(Context context, OperationClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.garrimex_ada_item_op_list;
    }

    @Override
    protected void bindItem(ViewHolder vh, final OperateFaq item, int position) {
        String imgUrl = UrlUtils.replaceHostDomain(item.getFaqImageUrl());
        // Picasso fetches the image asynchronously and fills the view once it arrives, so binding
        // does not wait on the network.
        Picasso.get().load(imgUrl).into((ImageView)vh.getView(R.id.garrimex_iv_portrait));
        vh.setText(R.id.garrimex_tv_op_title, item.getFaqTitle());
        vh.getView(R.id.garrimex_tv_op_title).setSelected(true);
        vh.setText(R.id.garrimex_tv_time, item.getFaqUpdateDate());
        // Set on each bind so a recycled row reports the faq id of the item it now shows.
        vh.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item.getFaqId());
                }
            }
        });
    }

    /**
     * Receives only the tapped item's faq id; looking up the entry is left to the receiver.
     */
    public interface OperationClickListener {
        void onItemClick(String faqId);

    }
}
