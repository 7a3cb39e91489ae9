/*
 * Subclasses SwipeRefreshLayout without changes; its nested OnRefreshListener adds no methods, so
 * any implementation can also be passed where a SwipeRefreshLayout.OnRefreshListener is expected.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around the conversation list; a pull asks for older history.
 */
public class GarriMexSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public GarriMexSwipeRefreshLayout(Context context) {
        super(context);
    }

    public GarriMexSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
