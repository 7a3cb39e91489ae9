package net.garrimex.ui.adapter;

import b.b.h;

import java.util.List;

public class ItemViewDelegateManager<T> {

    private b.b.h<ItemViewDelegate<T>> delegates = new h<>();

    public ItemViewDelegateManager() {
    }

    /**
     * A null delegate is dropped without being registered.
     */
    void addDelegate(ItemViewDelegate<T> delegate) {
        int viewType = delegates.o();
        if (delegate != null) {
            delegates.l(viewType, delegate);
        }
    }

    /**
     * The first matching delegate binds the item. An item no delegate claims throws.
     */
    public void convert(ViewHolder holder, T t, int position) {
        int delegatesCount = delegates.o();
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.p(i);
            if (delegate.isForViewType(t, position)) {
                delegate.convert(holder, t, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

    ItemViewDelegate<T> getDelegate(int viewType) {
        return delegates.f(viewType);
    }

    int getDelegatesCount() {
        return delegates.o();
    }

    /**
     * Throws when no delegate claims the item, so every item in the list must match some delegate.
     */
    int getItemViewType(T t, int position) {
        for (int i = delegates.o() - 1; i >= 0; i--) {
            if (delegates.p(i).isForViewType(t, position)) {
                return delegates.k(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    /**
     * Every delegate sees the full list after each change, including an empty list after clear.
     */
    public void updateData(List<T> items) {
        int delegatesCount = delegates.o();
        for (int i = 0; i < delegatesCount; i++) {
            delegates.p(i).onDataChanged(items);
        }
    }
}
