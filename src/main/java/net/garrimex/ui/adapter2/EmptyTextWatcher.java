/*
 * Implements two TextWatcher callbacks as no-ops, so subclasses need only supply onTextChanged.
 */
package net.garrimex.ui.adapter2;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class EmptyTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
