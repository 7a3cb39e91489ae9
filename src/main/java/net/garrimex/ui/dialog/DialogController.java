/*
 * Ties a CustomDialog and its window to a ViewFinder, and carries the Params that the Builder
 * fills. Params.apply picks the content view, sets it on the dialog and installs the finder in the
 * controller. It then replays the stored texts, click listeners and backgrounds through the
 * controller, and finally adjusts the window's gravity, animations and size. viewFinder stays null
 * until apply calls setViewFinder, so the view methods here only work afterwards.
 */
package net.garrimex.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class DialogController {
    private CustomDialog dialog;
    private Window window;

    private ViewFinder viewFinder;

    public DialogController(CustomDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    private void setViewFinder(ViewFinder viewFinder) {
        this.viewFinder = viewFinder;
    }

    public CustomDialog getDialog() {
        return dialog;
    }

    public <V extends View> V findViewById(int id) {
        return viewFinder.findView(id);
    }

    public Window getWindow() {
        return window;
    }

    public void setViewText(int id, CharSequence text) {
        viewFinder.setViewText(id, text);
    }

    public void setViewOnClick(int id, View.OnClickListener onClickListener) {
        viewFinder.setViewOnClick(id, onClickListener);
    }

    public void setViewBackground(int id, int drawableId) {
        viewFinder.setViewBackground(id, drawableId);
    }

    public static class Params {
        /* 主题 */
        public int themeResId;

        public Context context;
        /* 布局 */
        public int layoutResId;
        /* 视图 */
        public View customView;
        /* 是否可取消 */
        public boolean cancelable = false;
        /* 文字 */
        public SparseArray<CharSequence> texts = new SparseArray<>();
        /* 点击事件 */
        public SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
        /* 背景 */
        public SparseArray<Integer> backgrounds = new SparseArray<>();
        /* 宽 */
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        /* 高 */
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        /**
         * Ids of views inside the content; 0 means no button of that kind, and bindButtons then
         * leaves it unbound.
         */
        public int positiveButtonId;
        public int negativeButtonId;
        public int neutralButtonId;
        public int closeButtonId;

        /**
         * Applied to the window in apply, and CENTER unless changed.
         */
        public int gravity = Gravity.CENTER;

        /**
         * 0 keeps the theme's window animations; any other value is passed to setWindowAnimations
         * as a style resource.
         */
        public int animations = 0;

        /* 监听器 */
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;

        public Params(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        void apply(DialogController controller) {
            // When both layoutResId and customView are set, the later customView branch replaces
            // the finder, so the custom view wins; setting neither throws.
            ViewFinder viewFinder = null;
            // 设置布局
            if (layoutResId != 0) {
                viewFinder = new ViewFinder(context, layoutResId);
            }

            if (customView != null) {
                viewFinder = new ViewFinder();
                viewFinder.setRootView(customView);
            }

            if (viewFinder == null) {
                throw new IllegalArgumentException("method setContentView() must be called! ");
            }

            controller.getDialog().setContentView(viewFinder.getRootView());
            controller.setViewFinder(viewFinder);

            // 设置相关（控件）属性
            // 文字
            for (int i = 0; i < texts.size(); i++) {
                // Each id must name a TextView, because ViewFinder.setViewText assigns the found
                // view to a TextView and another type fails that cast with ClassCastException; ids
                // absent from the content are skipped.
                controller.setViewText(texts.keyAt(i), texts.valueAt(i));
            }

            // 点击事件
            for (int i = 0; i < clickListeners.size(); i++) {
                controller.setViewOnClick(clickListeners.keyAt(i), clickListeners.valueAt(i));
            }
            // 设置背景
            for (int i = 0; i < backgrounds.size(); i++) {
                controller.setViewBackground(backgrounds.keyAt(i), backgrounds.valueAt(i));
            }

            // 调整Window位置和动画
            Window window = controller.getWindow();
            window.setGravity(gravity);

            if (animations != 0) {
                window.setWindowAnimations(animations);
            }

            // 设置Window属性
            final WindowManager.LayoutParams lp = window.getAttributes();
            // Both default to WRAP_CONTENT; Builder.setWidthByScreen replaces width with a pixel
            // count.
            lp.width = width;
            lp.height = height;

            // Writing the attributes back is what makes the window take the new size.
            window.setAttributes(lp);
        }
    }
}
