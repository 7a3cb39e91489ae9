/*
 * Shows a message in a custom centered toast layout, reusing one static Toast across calls so a
 * new message replaces the current view and duration instead of queueing another toast.
 */
package net.garrimex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.WeakHashMap;

import net.garrimex.R;

public class ToastUtils {
    /**
     * Created on the first call and reused for every later one.
     */
    private static Toast toast = null;

    /**
     * Weak keys let an entry vanish once its Toast is no longer referenced elsewhere.
     */
    private static WeakHashMap<Toast, Long> toastWeakHashMap = new WeakHashMap<>();

    @SuppressLint("ShowToast")
    public static void showToast(Context context, String message, boolean isShowLongToast) {


        View layout = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.garrimex_toast_center_view, null);
        TextView textView = layout.findViewById(R.id.garrimex_toast_txt);
        textView.setText(message);


        if (toast != null) {
            textView.setText(message);
            // The reused toast only needs its duration changed, since the new view with the new
            // text is set below.
            toast.setDuration(isShowLongToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            int length = Toast.LENGTH_SHORT;
            if (isShowLongToast) {
                length = Toast.LENGTH_LONG;
            }
            // The application context is kept, so the static toast holds no activity.
            toast = Toast.makeText(context.getApplicationContext(), message, length);
        }

        // The custom view replaces the default one, so the message shown is the text set on the
        // inflated layout, not the text passed to makeText.
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

}
