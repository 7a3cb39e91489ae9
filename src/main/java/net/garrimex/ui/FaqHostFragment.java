package net.garrimex.ui;

import android.os.Bundle;
import android.view.View;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.garrimex.R;
import net.garrimex.event.BundleEvent;
import net.garrimex.event.IntPairEvent;
import net.garrimex.mvp.base.ViewAttacher;
import net.garrimex.ui.base.BaseFragment;
import net.garrimex.ui.dialog2.SupportModePresenter;
import net.garrimex.ui.faq.FaqNavigator;
import net.garrimex.ui.faq.NavigatorProvider;

/**
 * Hosts the SDK's screens: SupportModePresenter adds the first one from the "support_mode"
 * argument and routes FAQ navigation. The contact-us entry is shown and hidden by the screens' bus
 * events and opens the chat that the "conversation_intent" argument names.
 */
public class FaqHostFragment extends BaseFragment<ViewAttacher> implements NavigatorProvider {
    private SupportModePresenter navigator;
    private View contactUs;
    private int contactType;

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_host;
    }

    @Override
    protected void initView(View rootView) {
        contactUs = findView(R.id.garrimex_tv_contact_us);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConversation();
            }
        });
        navigator = new SupportModePresenter(getContext(), getChildManager(), getArguments());
        navigator.applySupportMode();
    }

    @Override
    public FaqNavigator getNavigator() {
        return navigator;
    }

    /**
     * Bot chat (1) or human conversation (2), on top of the current screen. A user already in a
     * human conversation (1007) goes back to it.
     */
    private void openConversation() {
        Bundle args = new Bundle(getArguments());
        int supportMode = contactType == 1007 ? 2 : args.getInt("conversation_intent", 1);
        args.putInt("support_mode", supportMode);
        if (supportMode == 2) {
            navigator.showChatFragment(args, true);
        } else {
            navigator.showTicketFragment(args, true);
        }
    }

    /**
     * 1001 shows the contact-us entry (1005 operation page, 1006 support open, 1007 in a human
     * conversation); 1002 hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactUsEvent(IntPairEvent event) {
        if (contactUs == null) {
            return;
        }
        if (event.getCode() == 1001) {
            contactType = event.getData();
            contactUs.setVisibility(View.VISIBLE);
        } else if (event.getCode() == 1002) {
            contactUs.setVisibility(View.GONE);
        }
    }

    /** 1009 opens the web page in "intent_url". */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenUrlEvent(BundleEvent event) {
        if (event.getCode() == 1009 && navigator != null) {
            navigator.showDetailFragment(event.getData(), true);
        }
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }
}
