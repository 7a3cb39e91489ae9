/*
 * Hosts the FAQ search box above the section screens. The first focus on the input opens the
 * search screen through the navigator and shows a cancel button, and typed text goes to the
 * navigator, which is also a TextWatcher. Cancel clears the box and pops the back stack. A
 * VoidEvent from the closing search screen returns the box to idle, and searchActive keeps the
 * search from opening twice.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.garrimex.R;
import net.garrimex.event.IntPairEvent;
import net.garrimex.event.VoidEvent;
import net.garrimex.presenter.FaqPresenter;
import net.garrimex.util.KeyboardUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SectionRootFragment extends AbstractFaqFragment<FaqPresenter> {

    EditText searchInput;
    TextView cancelButton;
    /**
     * True from opening the search until it is reset; it stops the focus listener from opening the
     * search again.
     */
    private boolean searchActive;

    private void resetSearch() {
        // when the search is dismissed, clear the input and close the keyboard
        cancelButton.setVisibility(View.GONE);
        searchInput.setText("");
        searchInput.clearFocus();
        if (getContext() != null) KeyboardUtils.hideKeyboard(getContext(), searchInput);
        // The pop runs only when an entry exists, so cancelling on the root screen pops nothing.
        // If the popped entry is the search screen, its onDetach posts the VoidEvent that
        // onSearchClosed handles.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        searchActive = false;
    }

    public static SectionRootFragment newInstance(Bundle args) {
        SectionRootFragment fragment = new SectionRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAfterInit(Bundle argument) {
        // Signals the navigator with this fragment's full arguments, ids included.
        getNavigator().onSearchStarted(argument);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.garrimex_fra_section_root;
    }

    @Override
    protected void initView(View view) {
        searchInput = findView(R.id.garrimex_et_search);
        cancelButton = findView(R.id.garrimex_tv_cancel_search);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!searchActive && hasFocus) {
                    getNavigator().onSearchRequested(copyArgumentsWithoutIds());
                    cancelButton.setVisibility(View.VISIBLE);
                    searchActive = true;
                }
            }
        });
        // Each text change goes straight to the navigator.
        searchInput.addTextChangedListener(getNavigator());
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });
        Bundle arguments = getArguments();
        if (null != arguments) {
            int supportMoment = arguments.getInt("faq_support_moment", 1001);
            // Moment 1001, which is also the default when the key is missing, posts 1002 and skips
            // the new-message check.
            if (supportMoment == 1001) {
                EventBus.getDefault().post(new IntPairEvent(1002));
                return;
            }

            presenter.checkNewMessages();
        }
    }

    @Override
    public void onDestroy() {
        // Pending presenter requests are cancelled before the base destroy runs.
        if (this.presenter != null) {
            this.presenter.cancelRequests();
        }

        super.onDestroy();
    }

    /**
     * The search list went away (Back, or the cancel button): the search box returns to its idle
     * state, so the next focus opens the search again.
     */
    @Subscribe
    public void onSearchClosed(VoidEvent event) {
        cancelButton.setVisibility(View.GONE);
        searchInput.clearFocus();
        searchActive = false;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }
}
