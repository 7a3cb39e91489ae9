package net.garrimex.ui.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A thin horizontal bar over a web page: shown while the page loads, gone once it is loaded.
 */
public class GarriMexWebProgress extends ProgressBar {

    public GarriMexWebProgress(Context context) {
        this(context, null);
    }

    public GarriMexWebProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    public void stop() {
        setVisibility(View.GONE);
    }
}
