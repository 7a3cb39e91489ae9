/*
 * Single-method callback interface whose implementer runs onAction, with no arguments or result.
 */
package net.garrimex.ui.listener;

public interface OnActionListener {
    void onAction();
}
