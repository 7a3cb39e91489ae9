package com.utils.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alert with a message and one OK button that carries the game's alert tag.
 */
public class AlertDialogView extends AlertDialog {
    private int alertTag;

    public AlertDialogView(Context context) {
        super(context);
    }

    public int getAlertTag() {
        return alertTag;
    }

    public void setAlertTag(int alertTag) {
        this.alertTag = alertTag;
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setOkButton(String text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }
}
