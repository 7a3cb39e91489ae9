/*
 * Holds the root of a dialog's content, either inflated from a layout id or supplied as a custom
 * view. It looks up child views by id and caches them through weak references. The set methods
 * look up a view and do nothing when the id is absent.
 */
package net.garrimex.ui.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class ViewFinder {

    private View rootView = null;

    private SparseArray<WeakReference<View>> viewCache = new SparseArray<>();

    public ViewFinder(Context context, int layoutResId) {
        this();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own layout_ attributes are not turned
        // into layout params here.
        rootView = layoutInflater.inflate(layoutResId, null);
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int viewId) {
        WeakReference<View> viewWeakRefer = viewCache.get(viewId);

        View view = null;
        if (viewWeakRefer != null) {
            // 从缓存中取出的对象，有可能已经被释放了，所以可能返回的是null
            view = viewWeakRefer.get();
        }
        // A missing id is cached as a reference to null, so every later lookup of it misses the
        // cache and searches the tree again; rootView must be set before this runs.
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, new WeakReference<>(view));
        }

        return (V) view;
    }

    public void setViewText(int viewId, CharSequence text) {
        TextView view = findView(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setViewOnClick(int viewId, View.OnClickListener onClickListener) {
        View view = findView(viewId);
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public void setViewBackground(int viewId, int drawableId) {
        View view = findView(viewId);
        if (view != null) {
            view.setBackgroundResource(drawableId);
        }
    }

    public ViewFinder() {
        super();
    }

    public void setRootView(View customView) {
        this.rootView = customView;
    }
}
