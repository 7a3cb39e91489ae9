/*
 * Narrows ListAdapter to one row kind: subclasses supply a layout id and bindItem, and the
 * constructor registers one delegate that forwards to them. That delegate claims every item, so
 * every row has view type 0 and no item can miss a delegate.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

public abstract class SingleTypeAdapter<T> extends ListAdapter<T> {

    protected abstract void bindItem(ViewHolder holder, T item, int position);

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public void removeItem(int position) {
        if (items != null && items.size() > 0) {
            items.remove(position);
            notifyItemRemoved(position);
            if (position != items.size()) { // 如果移除的是最后一个，忽略
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        }
    }

    protected abstract int getItemLayoutId();

    public SingleTypeAdapter(Context context) {
        super(context);
        LayoutInflater.from(context);
        // Registering in the constructor puts the delegate in place before RecyclerView asks for
        // any type. getItemLayoutId is called each time a row is created.
        addDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return getItemLayoutId();
            }

            @Override
            public void convert(ViewHolder viewHolder, T t, int position) {
                bindItem(viewHolder, t, position);
            }

            @Override
            public boolean isForViewType(T t, int position) {
                return true;
            }

            @Override
            public void onDataChanged(List<T> items) {

            }
        });
    }

}
