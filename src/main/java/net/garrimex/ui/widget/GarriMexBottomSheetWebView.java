/*
 * Asks its parent not to intercept touches while a finger is on the page, and releases that
 * request when the finger lifts.
 */
package net.garrimex.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.garrimex.ui.webkit.GarriMexWebView;

/**
 * A web page inside a bottom sheet: the page scrolls under the finger, not the sheet.
 */
public class GarriMexBottomSheetWebView extends GarriMexWebView {

    public GarriMexBottomSheetWebView(Context context) {
        super(context);
    }

    public GarriMexBottomSheetWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Every action other than ACTION_UP, including MOVE and CANCEL, keeps interception
            // disallowed; UP lets the parent handle the next gesture.
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        }
        return super.onTouchEvent(event);
    }
}
