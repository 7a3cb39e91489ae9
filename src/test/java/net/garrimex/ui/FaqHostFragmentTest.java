/*
 * Checks under Robolectric how FaqHostFragment, hosted in SupportActivity, reacts to EventBus
 * events and taps. One IntPairEvent shows the contact-us entry, and a tap on it swaps the child
 * screen to a ConversationFragment. A BundleEvent carrying intent_url opens an IntentUrlFragment,
 * a second IntPairEvent hides the entry, and back returns to the conversation. The current child
 * screen is always read through screen(). The main looper is idled after each step so pending
 * fragment transactions and layout finish before the assertions.
 */
package net.garrimex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.garrimex.R;
import net.garrimex.api.IntentFactory;
import net.garrimex.config.enums.ConversationIntent;
import net.garrimex.event.BundleEvent;
import net.garrimex.event.IntPairEvent;
import net.garrimex.settings.FaqConfig;
import net.garrimex.settings.SupportConfig;
import net.garrimex.ui.conversation.ConversationFragment;
import net.garrimex.ui.conversation.IntentUrlFragment;
import net.garrimex.ui.faq.SectionRootFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqHostFragmentTest {

    @Test
    public void busEventsDriveTheContactUsEntryAndTheWebPage() {
        SupportConfig human = new SupportConfig.SupportConfigBuilder().setIntent(ConversationIntent.HUMAN_SUPPORT).build();
        FaqConfig faq = new FaqConfig.FaqConfigBuilder().setSupportConfig(human).build();
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class,
                IntentFactory.getLaunchIntent(RuntimeEnvironment.getApplication(), faq)).setup().get();
        // The host is taken as the activity's first fragment, so the cast fails if any other
        // fragment is added ahead of it.
        FaqHostFragment host = (FaqHostFragment) activity.getSupportFragmentManager().getFragments().get(0);
        View contactUs = activity.findViewById(R.id.garrimex_tv_contact_us);
        View container = activity.findViewById(R.id.garrimex_support_fragment_container);
        assertTrue(screen(host) instanceof SectionRootFragment);
        assertEquals(View.GONE, contactUs.getVisibility());

        // Visibility is checked before the looper is idled, so the entry must already be shown
        // when the post returns.
        EventBus.getDefault().post(new IntPairEvent(1001, 1006));
        assertEquals(View.VISIBLE, contactUs.getVisibility());
        // The screens end above the entry, so it covers none of their content.
        shadowOf(Looper.getMainLooper()).idle();
        // getTop() > 0 rules out the zero top of a view that has not been laid out yet.
        assertTrue(contactUs.getTop() > 0 && container.getBottom() <= contactUs.getTop());
        contactUs.performClick();
        // The tap commits a child fragment transaction, which runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(host) instanceof ConversationFragment);
        assertEquals(2, screen(host).getArguments().getInt("support_mode"));

        Bundle page = new Bundle();
        page.putString("intent_url", "about:blank");
        EventBus.getDefault().post(new BundleEvent(1009, page));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(host) instanceof IntentUrlFragment);
        // The entry hides at once, but the container's bottom moves only on the next layout pass,
        // which is why the height check waits for idle.
        EventBus.getDefault().post(new IntPairEvent(1002));
        assertEquals(View.GONE, contactUs.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(((View) container.getParent()).getHeight(), container.getBottom());

        // Back leaves the web page, which has no history, for the conversation below it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(host) instanceof ConversationFragment);
    }

    /**
     * Returns whichever fragment the host's child manager holds in the container, or null if it
     * holds none.
     */
    private static Fragment screen(FaqHostFragment host) {
        return host.getChildFragmentManager().findFragmentById(R.id.garrimex_support_fragment_container);
    }
}
