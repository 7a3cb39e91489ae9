/*
 * Single-method callback interface whose implementer runs onClose, with no arguments or result.
 */
package net.garrimex.ui.listener;

public interface OnCloseListener {
    void onClose();
}
