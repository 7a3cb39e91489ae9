/*
 * Turns on logging, both as a saved preference and for the running process, after repeated taps on
 * a view.
 */
package net.garrimex.ui.dialog2;

import android.content.Context;
import android.view.View;

import net.garrimex.settings.LocaleManager;
import net.garrimex.util.Logger;
import net.garrimex.util.PreferenceStore;
import net.garrimex.util.ToastUtils;

public class LogToggleClickListener implements View.OnClickListener {
    /**
     * Counts up to 7 and then stays there without resetting, so from the eighth tap on, each tap
     * saves the flag and shows the toast again.
     */
    private int clickCount = 0;

    @Override
    public void onClick(View view) {
        // Logging is switched on once the view has been tapped more than seven times
        if (clickCount < 7) {
            clickCount++;
        } else {
            PreferenceStore.getInstance().put("sp_log_toggle", true);
            Logger.setEnabled(true);
            Context appContext = LocaleManager.getInstance().getAppContext();
            ToastUtils.showToast(appContext, "TLog日志已开启", true);
        }
    }
}
