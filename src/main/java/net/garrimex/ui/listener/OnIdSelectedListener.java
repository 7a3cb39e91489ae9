/*
 * Single-method callback interface that hands its implementer one String identifier, returning
 * nothing.
 */
package net.garrimex.ui.listener;

public interface OnIdSelectedListener {
    void onIdSelected(String id);
}
