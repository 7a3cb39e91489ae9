/*
 * Single-method callback interface that hands its implementer one int position, returning nothing.
 */
package net.garrimex.ui.listener;

public interface OnPositionListener {
    void onPosition(int position);
}
