/*
 * Remembers where a target view sits in its parent, then swaps other views into that exact slot
 * and can swap the target back. The parent, child index and layout params are read once, in the
 * constructor. The target must therefore already have a parent at that point, or every replacement
 * is skipped.
 */
package net.garrimex.ui.loading;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import net.garrimex.util.Logger;

public class ViewReplacer {

    private View view;

    private ViewGroup parentView;

    private ViewGroup.LayoutParams layoutParams;

    /**
     * Stays -1 when the target has no parent.
     */
    private int targetViewIndex = -1;

    private WeakReference<Activity> activityRef = null;

    ViewReplacer(View targetView) {
        if (targetView.getContext() instanceof Activity) {
            activityRef = new WeakReference<>((Activity) targetView.getContext());
        }
        this.view = targetView;
        saveViewPosition();
    }

    private void saveViewPosition() {
        layoutParams = view.getLayoutParams();
        parentView = (ViewGroup) view.getParent();
        if (parentView != null) {
            for (int index = 0; index < parentView.getChildCount(); index++) {
                if (view == parentView.getChildAt(index)) {
                    targetViewIndex = index;
                    break;
                }
            }
        }
    }

    public View inflateView(int resId) {
        // Inflated without a parent; when the view is swapped in, it receives the target's saved
        // layout params instead.
        return LayoutInflater.from(view.getContext()).inflate(resId, null);
    }

    void restoreView() {
        replaceView(view);
    }

    void replaceView(View replaceView) {
        // Views of a finishing activity are left untouched; a view outside an activity is always
        // swapped.
        if (activityRef == null || (activityRef.get() != null && !activityRef.get().isFinishing())) {
            // Also skipped when the slot already holds this view, so restoring twice does not
            // remove and re-add the target.
            if (parentView == null || parentView.getChildAt(targetViewIndex) == replaceView) {
                Logger.log("mParentView == null -- > " + (parentView == null));
                Logger.log("mParentView.getChildAt(mTargetViewIndex) == replaceView -- > " + (parentView != null && parentView.getChildAt(targetViewIndex) == replaceView));
                return;
            }
            // For example, with the target at index 2 of four children, the child at 2 is removed
            // and the replacement inserted at 2, so the siblings keep their order.
            parentView.removeViewAt(targetViewIndex);
            parentView.addView(replaceView, targetViewIndex, layoutParams);
        }
    }
}
