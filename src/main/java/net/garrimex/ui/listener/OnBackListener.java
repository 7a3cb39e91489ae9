/*
 * Single-method callback interface whose implementer runs onBack, with no arguments or result.
 */
package net.garrimex.ui.listener;

public interface OnBackListener {
    void onBack();
}
