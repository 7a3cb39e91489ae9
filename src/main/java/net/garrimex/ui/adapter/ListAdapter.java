/*
 * Backs a RecyclerView with a list of items and hands row type, row creation and binding to an
 * ItemViewDelegateManager. Methods that add or clear items change the list, notify RecyclerView,
 * then pass the list to the delegates through updateData; removeItem skips that last step. Unless
 * isItemClickable says no for a view type, each row's click and long click go to one listener.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;

    protected List<T> items = new ArrayList<>();

    protected OnItemClickListener itemClickListener;

    protected ItemViewDelegateManager<T> delegateManager;

    public interface OnItemClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position);
    }

    public ListAdapter(Context context) {
        this.context = context;
        delegateManager = new ItemViewDelegateManager<T>();
    }

    private boolean hasDelegates() {
        return delegateManager.getDelegatesCount() > 0;
    }

    protected void addDelegate(ItemViewDelegate<T> delegate) {
        delegateManager.addDelegate(delegate);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
        delegateManager.updateData(this.items);
    }

    /**
     * Delegates get holder.getAdapterPosition(), not the position onBindViewHolder received.
     */
    public void convert(ViewHolder holder, T item) {
        delegateManager.convert(holder, item, holder.getAdapterPosition());
    }


    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without delegates the base class type is returned. onCreateViewHolder still looks that
        // type up in the manager, so a delegate must be registered before any row is created.
        if (!hasDelegates()) {
            return super.getItemViewType(position);
        }
        return delegateManager.getItemViewType(items.get(position), position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = delegateManager.getDelegate(viewType).getItemViewLayoutId();
        ViewHolder holder = ViewHolder.create(context, parent, layoutId);
        // The hook runs before the click listeners are attached, so a click listener it sets on
        // the root view is replaced for clickable types.
        onViewHolderCreated(holder, holder.getItemView());
        bindClickListeners(parent, holder, viewType);
        return holder;
    }

    protected void bindClickListeners(final ViewGroup parent, final ViewHolder holder, int viewType) {
        if (!isItemClickable(viewType))
            return;

        // The position is read at click time, not captured at creation, because the holder is
        // reused for other rows.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(v, holder, position);
                }
            }
        });

        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getAdapterPosition();
                    return itemClickListener.onItemLongClick(v, holder, position);
                }
                // With no listener the long click is not consumed.
                return false;
            }
        });
    }


    /**
     * Subclasses return false for a view type to skip both listeners on those rows.
     */
    protected boolean isItemClickable(int viewType) {
        return true;
    }

    /**
     * A null item is neither added nor notified, but the delegate update still runs.
     */
    public void addItem(T item) {
        if (item != null) {
            this.items.add(item);
            // The new item is last, so with 3 items the insert is reported at index 2.
            notifyItemInserted(items.size() - 1);
        }
        delegateManager.updateData(this.items);
    }

    public void addItems(List<T> items) {
        if (items != null && !items.isEmpty()) {
            // A one-element list goes through addItem to get an insert notification instead of a
            // full refresh.
            if (items.size() == 1) {
                addItem(items.get(0));
                return;
            } else {
                this.items.addAll(items);
                notifyDataSetChanged();
                delegateManager.updateData(this.items);
            }
        }
    }

    public void replaceItems(List<T> items, Boolean clearItem) {
        // A null clearItem throws when unboxed.
        if (clearItem) {
            clear();
        }
        addItems(items);
    }

    public void onViewHolderCreated(ViewHolder holder, View itemView) {

    }

    public void removeItem(int position) {
        // An empty list is left alone with no notification. An out-of-range position throws from
        // List.remove.
        if (items != null && items.size() > 0) {
            items.remove(position);
            notifyItemRemoved(position);
            if (position != items.size()) { // 如果移除的是最后一个，忽略
                // Example: removing position 2 from 5 items leaves 4, so rows 2 and 3 are rebound
                // to show their new positions.
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        }
    }
}
