/*
 * Builds the FAQ host fragment inside a plain activity, finds its home screen among the host's
 * child fragments, and drives the search box by calling its focus listener directly. Gaining focus
 * must add the search list under the tag tag_faq_search and show the cancel button. Popping the
 * back stack must remove that list and hide the cancel button again.
 */
package net.garrimex.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import net.garrimex.api.ApiUrls;
import net.garrimex.ui.FaqHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The FAQ home: its search box opens the search list, and that list's bus event on leaving
 * returns the box to its idle state.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionRootFragmentTest {

    /**
     * Builds the home against an API address at port 1 of the local host, where this test starts
     * no server.
     */
    private FragmentManager openFaqHome() {
        ApiUrls.protocol = "http://";
        ApiUrls.domain = "127.0.0.1:1";
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FaqHostFragment host = new FaqHostFragment();
        host.setArguments(new Bundle());
        // commitNow runs the transaction at once instead of posting it, and the idle then runs the
        // work the host posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The FAQ screens live in the host's child manager, not in the activity's.
        return host.getChildFragmentManager();
    }

    /**
     * Returns the first screen of the given class, or null when none is added.
     */
    private static <T extends Fragment> T find(FragmentManager screens, Class<T> type) {
        for (Fragment fragment : screens.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void closingTheSearchListResetsTheSearchBox() {
        FragmentManager screens = openFaqHome();
        SectionRootFragment root = find(screens, SectionRootFragment.class);

        // Calls the focus listener by hand, as a real gain of focus would.
        root.searchInput.getOnFocusChangeListener().onFocusChange(root.searchInput, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screens.findFragmentByTag("tag_faq_search"));
        assertEquals(View.VISIBLE, root.cancelButton.getVisibility());

        // Popping the search list from the back stack is the leave that the box must react to.
        screens.popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screens.findFragmentByTag("tag_faq_search"));
        assertEquals(View.GONE, root.cancelButton.getVisibility());
    }
}
