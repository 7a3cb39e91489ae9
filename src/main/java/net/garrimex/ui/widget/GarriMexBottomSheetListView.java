package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list inside a bottom sheet. A touch on one of its items keeps the gesture in the list, and
 * takes the focus away from the sheet's input, so the tap selects the item.
 */
public class GarriMexBottomSheetListView extends ListView {

    private View parentView;

    public GarriMexBottomSheetListView(Context context) {
        super(context);
    }

    public GarriMexBottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void onItemTouchDown() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        View focused = parentView != null ? parentView.findFocus() : null;
        if (focused != null) {
            focused.clearFocus();
        }
    }
}
