/*
 * Contract for one row kind: layout, which items it claims, binding, and data-change notices.
 */
package net.garrimex.ui.adapter;

import java.util.List;

public interface ItemViewDelegate<T> {
    void convert(ViewHolder viewHolder, T t, int position);

    int getItemViewLayoutId();

    boolean isForViewType(T t, int position);

    void onDataChanged(List<T> list);
}
