/*
 * Subclasses RecyclerView with only the two constructors, adding no behaviour of its own.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The message list of the chat screens.
 */
public class GarriMexRecyclerView extends RecyclerView {

    public GarriMexRecyclerView(Context context) {
        super(context);
    }

    public GarriMexRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
