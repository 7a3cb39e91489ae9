/*
 * Swaps a target view in its parent for a loading indicator, a network-error layout or any other
 * layout, and can put the target back. All inflating and swapping goes through one ViewReplacer,
 * which recorded the target's position when this helper was built.
 */
package net.garrimex.ui.loading;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.garrimex.R;

public class LoadingHelper {
    private Context context;

    private final ViewReplacer replacer;

    public LoadingHelper(View targetView) {
        this(new ViewReplacer(targetView));
        // Set after delegating because the private constructor only takes the replacer;
        // showLoading reads it for the pre-Lollipop tint.
        this.context = targetView.getContext();
    }

    private LoadingHelper(ViewReplacer replacer) {
        this.replacer = replacer;
    }

    public void restoreOriginal() {
        replacer.restoreView();
    }

    public void showView(int... resIds) {
        // Only the first id is shown and any further ids are ignored; a null or empty array
        // changes nothing.
        if (resIds != null && resIds.length > 0) {
            View inflateView = replacer.inflateView(resIds[0]);
            replacer.replaceView(inflateView);
        }
    }

    public void showLoading(String message) {
        View view = replacer.inflateView(R.layout.garrimex_layout_progress_loading);
        ProgressBar progressBar = view.findViewById(R.id.garrimex_loading_progress);
        // 低版本系统上手动给进度条着色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // mutate() gives this drawable its own state, so the color filter does not reach other
            // users of the same drawable.
            Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
            progressDrawable.setColorFilter(ContextCompat.getColor(context, R.color.garrimex_color_main), PorterDuff.Mode.SRC_IN);
            progressBar.setIndeterminateDrawable(progressDrawable);
        }

        // A null or empty message leaves the text that the layout already holds.
        if (!TextUtils.isEmpty(message)) {
            TextView msg = view.findViewById(R.id.garrimex_loading_msg);
            msg.setText(message);
        }
        replacer.replaceView(view);
    }

    public void showNetworkError() {
        View view = replacer.inflateView(R.layout.garrimex_layout_network_err);
        replacer.replaceView(view);
    }
}
