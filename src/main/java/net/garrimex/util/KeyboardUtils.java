/*
 * Hides the soft keyboard for the window that holds a given view.
 */
package net.garrimex.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Context context, View editText) {
        // A null context or view does nothing.
        if (context == null || editText == null) {
            return;
        }
        // Errors from the service lookup or the hide call are printed, never thrown.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
