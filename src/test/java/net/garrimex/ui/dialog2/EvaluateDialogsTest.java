package net.garrimex.ui.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.R;
import net.garrimex.ui.dialog.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rating the agent: stars below full marks ask for suggestions at once; full marks and the
 * finish button submit the stars and thank the player with the store entry.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateDialogsTest {

    @Test
    public void starsDecideBetweenSuggestionsAndThanks() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<Integer> submitted = new ArrayList<>();
        EvaluateDialogs.getInstance().showRateDialog(activity, true, (stars, text, tags) -> submitted.add(stars));
        Dialog rate = ShadowDialog.getLatestDialog();
        RatingBar bar = rate.findViewById(R.id.garrimex_rating_bar);
        TextView finish = rate.findViewById(R.id.garrimex_btn_confirm);
        assertFalse(finish.isEnabled());
        int disabledLabel = finish.getCurrentTextColor();

        bar.setRating(3);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 3, true);
        Dialog suggestions = ShadowDialog.getLatestDialog();
        assertNotNull(suggestions.findViewById(R.id.garrimex_lv_suggest));
        suggestions.dismiss();

        bar.setRating(5);
        assertTrue(finish.isEnabled());
        // Its own colours, not a faded label, tell the enabled state from the disabled one.
        assertNotEquals(disabledLabel, finish.getCurrentTextColor());
        assertEquals(1f, finish.getAlpha(), 0f);
        finish.performClick();

        assertEquals(List.of(5), submitted);
        assertFalse(rate.isShowing());
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals(View.VISIBLE, thanks.findViewById(R.id.garrimex_ll_go_rate).getVisibility());
    }

    /** A dialog built with its own theme is sized by the screen too. */
    @Test
    public void aThemedBuilderSizesTheDialogByTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        CustomDialog.Builder builder = new CustomDialog.Builder(context, R.style.garrimex_dialog).setWidthByScreen();
        assertEquals((int) (context.getResources().getDisplayMetrics().widthPixels * 0.725), builder.params.width);
    }
}
