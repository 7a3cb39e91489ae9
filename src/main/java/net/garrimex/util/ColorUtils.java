/*
 * Small Android helpers: strip the tags from an HTML fragment, turn dp into pixels by display
 * density, and resolve a colour resource through ContextCompat.
 */
package net.garrimex.util;

import android.content.Context;
import android.text.Html;

import androidx.core.content.ContextCompat;

public class ColorUtils {

    /**
     * The text of an HTML fragment without its tags; "" for null.
     */
    public static String stripHtml(String html) {
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }

    public static float dp2px(Context context, float dp) {
        // The value is multiplied by the density factor with no rounding, e.g. 16 dp at density
        // 2.0 gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
