/*
 * Row holder that finds child views by id once and then serves them from a cache. Its chainable
 * setters for text, image, click listener and visibility all build on that lookup.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    /**
     * Maps view id to child view, filled lazily by getView, so a recycled row avoids repeated
     * findViewById calls.
     */
    private SparseArray<View> views;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.rootView = itemView;
        views = new SparseArray<>();
    }

    public static ViewHolder create(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    public View getItemView() {
        return rootView;
    }

    /**
     * The cast is unchecked, so asking for the wrong view class fails with ClassCastException
     * where the result is assigned. An id that is not found stores null, which reads back as
     * absent, so that lookup runs again next time.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setImageResource(int resId, int imageResId) {
        ImageView view = getView(resId);
        view.setImageResource(imageResId);
        return this;
    }

    public ViewHolder setOnClickListener(int resId, View.OnClickListener onClickListener) {
        View view = getView(resId);
        view.setOnClickListener(onClickListener);
        return this;
    }

    public ViewHolder setText(int resId, String content) {
        TextView view = getView(resId);
        view.setText(content);
        return this;
    }

    public ViewHolder setVisible(int resId, boolean visible) {
        View view = getView(resId);
        // Hidden views use GONE, so they take no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
