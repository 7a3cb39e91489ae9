/*
 * Holds row delegates keyed by view type and routes type lookup, binding and data updates to them.
 * Keys follow registration order, so the adapter gets a key from getItemViewType, builds the row
 * from getDelegate(key), then binds with convert. Binding scans in the same key order and uses the
 * first delegate that claims the item, so type lookup and binding agree.
 */
package net.garrimex.ui.adapter;

import androidx.collection.SparseArrayCompat;

import java.util.List;

public class ItemViewDelegateManager<T> {

    private SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public ItemViewDelegateManager() {
    }

    /**
     * The key is the current count, so the first delegate gets type 0 and the next gets 1. A null
     * delegate is skipped and uses up no key.
     */
    void addDelegate(ItemViewDelegate<T> delegate) {
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }
    }

    public void convert(ViewHolder holder, T t, int position) {
        int delegatesCount = delegates.size();
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(t, position)) {
                delegate.convert(holder, t, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

    ItemViewDelegate<T> getDelegate(int viewType) {
        return delegates.get(viewType);
    }

    int getDelegatesCount() {
        return delegates.size();
    }

    /**
     * The first matching delegate gives the type, the same one that convert binds with. Throws when
     * no delegate claims the item, so every item in the list must match some delegate.
     */
    int getItemViewType(T t, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(t, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    /**
     * Every delegate receives the adapter's own list, not a copy.
     */
    public void updateData(List<T> items) {
        int delegatesCount = delegates.size();
        for (int i = 0; i < delegatesCount; i++) {
            delegates.valueAt(i).onDataChanged(items);
        }
    }
}
