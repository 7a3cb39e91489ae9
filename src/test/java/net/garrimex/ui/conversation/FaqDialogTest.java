/*
 * Shows the FAQ dialog from a fragment attached to a bare activity, then checks the latest dialog:
 * it is showing, holds the web view, sits at the bottom at full width, and its close button
 * dismisses it.
 */
package net.garrimex.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.garrimex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bot chat's FAQ link opens the article in a bottom sheet over the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqDialogTest {

    @Test
    public void faqOpensInABottomSheetWithItsPage() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment chat = new Fragment();
        // commitNow attaches the fragment at once, so it is in the activity before the dialog is
        // built from it.
        activity.getSupportFragmentManager().beginTransaction().add(chat, "chat").commitNow();

        new FaqDialog(chat).showFaq("http://127.0.0.1:1/faq.html");

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.garrimex_web_view));
        WindowManager.LayoutParams window = sheet.getWindow().getAttributes();
        // Masking keeps only the vertical gravity bits, so horizontal flags set together with
        // BOTTOM do not change the comparison.
        assertEquals(Gravity.BOTTOM, window.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width);

        sheet.findViewById(R.id.garrimex_iv_close).performClick();
        assertTrue(!sheet.isShowing());
    }
}
