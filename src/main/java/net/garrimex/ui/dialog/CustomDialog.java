/*
 * Builds a dialog whose content comes from a layout or a custom view held in
 * DialogController.Params. Builder setters fill that Params. create() then constructs the dialog
 * and lets Params.apply install the content, the view finder, and the window gravity and size.
 * After that it sets cancel behaviour and listeners and wires the button ids. getView and
 * setViewOnClick delegate through the controller to the ViewFinder, so they only work on a dialog
 * that create() has produced.
 */
package net.garrimex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import net.garrimex.R;

public class CustomDialog extends Dialog {
    /**
     * Field initializers run after the Dialog constructor returns, so getWindow() already yields
     * the window that constructor created.
     */
    public DialogController controller = new DialogController(this, getWindow());

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 获取Dialog中的View
     */
    public <V extends View> V getView(int id) {
        // Returns null when the id is not found in the content view; the result is cast unchecked
        // to the caller's type.
        return controller.findViewById(id);
    }

    /**
     * 设置点击事件
     */
    public void setViewOnClick(int id, View.OnClickListener onClickListener) {
        controller.setViewOnClick(id, onClickListener);
    }

    public static class Builder {
        private Context context;

        public final DialogController.Params params;

        private ConfirmListener confirmListener;

        private ActionListener actionListener;

        public Builder(Context context) {
            this(context, R.style.garrimex_dialog);
        }

        public Builder(Context context, int themeResId) {
            // Stored for setWidthByScreen, which reads it.
            this.context = context;
            params = new DialogController.Params(context, themeResId);
        }

        /**
         * 绑定事件
         */
        private void bindButtons(final CustomDialog dialog) {
            // A button id left at 0 is skipped, and the last three are also skipped while their
            // listener is null. The positive button only dismisses, the negative calls
            // onConfirmClick, the neutral calls onPositiveClick and the close button calls
            // onNegativeClick.
            if (params.positiveButtonId != 0) {
                dialog.getView(params.positiveButtonId).setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
            }

            if (params.negativeButtonId != 0 && confirmListener != null) {
                dialog.getView(params.negativeButtonId).setOnClickListener(
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                confirmListener.onConfirmClick(dialog);
                            }
                        });
            }

            if (params.neutralButtonId != 0 && actionListener != null) {
                dialog.getView(params.neutralButtonId).setOnClickListener(
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                actionListener.onPositiveClick(dialog);
                            }
                        });
            }

            if (params.closeButtonId != 0 && actionListener != null) {
                dialog.getView(params.closeButtonId).setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                actionListener.onNegativeClick(dialog);
                            }
                        });
            }
        }

        /**
         * 创建对话框
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(params.context, params.themeResId);
            // Must run before bindButtons, which needs the ViewFinder this installs. It throws
            // IllegalArgumentException when neither a layout nor a custom view was set.
            params.apply(dialog.controller);

            // 是否可以取消
            dialog.setCancelable(params.cancelable);
            // A cancelable dialog also closes on an outside touch; when it is not cancelable, the
            // outside-touch setting is left unchanged.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }

            // 监听器
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }

            // Runs last, so a button listener set here replaces any click listener that apply
            // attached to the same id.
            bindButtons(dialog);

            return dialog;
        }

        public interface ConfirmListener {
            void onConfirmClick(CustomDialog dialog);
        }

        public interface ActionListener {
            void onNegativeClick(CustomDialog dialog);

            void onPositiveClick(CustomDialog dialog);
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCustomLayout(int resLayout) {
            // Clears customView because apply lets a custom view override the layout id whenever
            // both are set.
            params.customView = null;
            params.layoutResId = resLayout;
            return this;
        }

        public Builder setWidthByScreen() {
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            // For example, a 1080-pixel-wide display gives (int)(1080 * 0.725) = 783 pixels;
            // height keeps its Params value.
            params.width = (int) (display.widthPixels * 0.725);
            return this;
        }
    }
}
