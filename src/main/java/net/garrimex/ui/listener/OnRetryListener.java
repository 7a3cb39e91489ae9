/*
 * Single-method callback interface whose implementer runs onRetry, with no arguments or result.
 */
package net.garrimex.ui.listener;

public interface OnRetryListener {
    void onRetry();
}
