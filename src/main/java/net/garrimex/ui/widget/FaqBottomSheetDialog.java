package net.garrimex.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.garrimex.R;

/**
 * A dialog that slides up from the bottom of the screen, full width. A sheet that wraps its
 * content takes the height its layout needs; the other kind (a web page) takes most of the
 * screen.
 */
public class FaqBottomSheetDialog extends Dialog {

    private View contentView;

    public FaqBottomSheetDialog(Context context) {
        this(context, 0, true);
    }

    public FaqBottomSheetDialog(Context context, int layoutId) {
        this(context, layoutId, true);
    }

    public FaqBottomSheetDialog(Context context, int layoutId, boolean wrapContent) {
        super(context, R.style.garrimex_dialog);
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            int height = wrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : context.getResources().getDisplayMetrics().heightPixels * 4 / 5;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    public View getContentView() {
        return contentView;
    }
}
