/*
 * Detects the soft keyboard opening and closing by comparing the window's visible frame height on
 * each global layout pass, and shifts the root view up so the focused EditText stays above the
 * keyboard. Build it with the root view, optionally set an offset and a listener, then call
 * register to start and unregister to stop; the root view's context must be an Activity.
 */
package net.garrimex.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

public class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View rootView;
    private OnKeyboardChangeListener listener;
    /**
     * Zero means no baseline yet; the first layout pass only records the height.
     */
    private int lastVisibleHeight = 0;


    /**
     * Extra pixels kept between the field's bottom and the visible frame's bottom when shifting.
     */
    private int offset;



    /**
     * Kept when focus moves to a non-EditText view, so a shift still uses the last focused field.
     */
    private EditText focusedEditText;

    public void unregister() {
        // removeOnGlobalLayoutListener exists only from API 16; on older versions the listener
        // stays attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private boolean updateFocusedEditText() {
        // The cast requires an Activity context; any other context type throws here.
        Activity activity = (Activity) rootView.getContext();
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view instanceof EditText) {
                focusedEditText = (EditText) view;
            }
            return true;
        }
        return false;
    }

    private void translateView(boolean isShow, int h) {
        int changeOfView = 0;
        Rect globalRect = new Rect();
        if (focusedEditText != null) {
            focusedEditText.getGlobalVisibleRect(globalRect);
            // Example: field bottom 1500, offset 20, visible bottom 1200 gives 320, so the root
            // moves up 320 px; a negative result means the field is already visible and nothing
            // moves.
            changeOfView = (globalRect.bottom + offset) - h;
        }
        if (changeOfView < 0) {
            return;
        }
        if (isShow) {
            rootView.setTranslationY(-changeOfView);
        } else {
            // On hide h is 0, so the value above is the field bottom plus offset, which normally
            // passes the check and lets the reset happen.
            rootView.setTranslationY(0);
        }
    }

    public void register() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void onGlobalLayout() {
        if (!updateFocusedEditText()) {
            return;
        }
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = visibleHeight;
            return;
        }
        if (lastVisibleHeight == visibleHeight) {
            return;
        }
        // Only a drop of more than 200 px counts as the keyboard showing; smaller changes leave
        // the baseline untouched and so add up until one crosses 200, e.g. 1900 to 1200 is 700.
        if (lastVisibleHeight - visibleHeight > 200) {
            lastVisibleHeight = visibleHeight;
            if (listener != null) {
                listener.onKeyboardShown();
            }
            translateView(true, r.bottom);
            return;
        }
        if (visibleHeight - lastVisibleHeight > 200) {
            lastVisibleHeight = visibleHeight;
            if (listener != null) {
                listener.onKeyboardHidden();
            }
            translateView(false, 0);
        }
    }

    public interface OnKeyboardChangeListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    public KeyboardHeightListener(View rootView) {
        this.rootView = rootView;
        setOffset(0);
    }

    public void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }
}
