package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatButton;

import net.garrimex.R;

/**
 * The submit button of the rating sheets. In the star sheet it reads the stars of the sheet's
 * RatingBar (garrimex_rating_bar): stars below full marks ask for suggestions at once, and a tap
 * finishes the rating (full marks count as rated). Its layouts give the enabled and disabled
 * states their own colours.
 */
public class GarriMexEvaluateFinishButton extends AppCompatButton {

    public interface EvaluateFinishListener {
        void onSelected(int stars);

        void onFinished(int stars, boolean isRated);
    }

    public GarriMexEvaluateFinishButton(Context context) {
        super(context);
    }

    public GarriMexEvaluateFinishButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEvaluateFinishListener(final EvaluateFinishListener listener) {
        final RatingBar ratingBar = getRootView().findViewById(R.id.garrimex_rating_bar);
        setSubmitEnabled(ratingBar.getRating() > 0);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                setSubmitEnabled(rating > 0);
                if (fromUser && rating > 0 && rating < bar.getNumStars()) {
                    listener.onSelected((int) rating);
                }
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int stars = (int) ratingBar.getRating();
                listener.onFinished(stars, stars == ratingBar.getNumStars());
            }
        });
    }

    public void setSubmitEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
