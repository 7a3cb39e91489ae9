/*
 * Shared base for the FAQ screens. It reacts to search outcomes and to resume by posting integer
 * events on the default EventBus. It also sets the SupportState chat and realtime flags, which
 * later resumes read back to choose the event to post. Subclasses reach their navigator through
 * getNavigator, which walks up the fragment tree, and they pass on copies of their arguments with
 * the id keys removed.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.R;
import net.garrimex.config.SdkConfig;
import net.garrimex.event.IntPairEvent;
import net.garrimex.presenter.FaqPresenter;
import net.garrimex.presenter.SessionManager;
import net.garrimex.ui.base.BaseFragment;
import net.garrimex.ui.FaqHostFragment;
import net.garrimex.ui.dialog2.ActionTracker;
import net.garrimex.ui.dialog2.SupportState;
import net.garrimex.model3.Article;
import net.garrimex.model3.Attachment;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.IntEvent;

public abstract class AbstractFaqFragment<T extends FaqPresenter> extends BaseFragment<T> {

    /**
     * False until a resume gets past the argument check; after that, a resume while the fragment
     * is not visible stops before posting any moment event.
     */
    private boolean resumedOnce;

    public void onQuestionsLoaded(List<Attachment> questions) {
    }

    /**
     * Sets realtime as enabled, so later resumes post 1001/1006 unless the chat flag is set.
     */
    public void onSearchNoResults() {
        EventBus.getDefault().post(new IntPairEvent(1001, 1006));
        SupportState.setRealtimeEnabled(true);
    }

    /**
     * Only a visible fragment posts 1001/1007 and sets the chat flag, which then comes first in
     * every later resume.
     */
    public void onSearchVisible() {
        if (isVisible()) {
            EventBus.getDefault().post(new IntPairEvent(1001, 1007));
            SupportState.setInChat(true);
        }
    }

    public void onQuestionsWithTitle(List<Attachment> questions, String title) {
    }

    public void showDetail(Article article) {
        if (article == null) {
            return;
        }
        ActionTracker.reportPublishClick(article.getMainId(), article.getSectionId());
    }

    void showEmptySearchState() {
        // Calls the base showStatus directly, because this class's override would swap in the
        // list-empty layout.
        super.showStatus(R.layout.garrimex_layout_empty_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new IntEvent(1004));
        if (SdkConfig.sessionAttachEnabled) SessionManager.getInstance().attach(this);
        if (resumedOnce && !isVisible()) return;
        if (null != getArguments()) {
            // A missing key counts as 1001, which posts 1002 and returns before resumedOnce is
            // set.
            int supportMoment = getArguments().getInt("faq_support_moment", 1001);
            if (supportMoment == 1001) {
                EventBus.getDefault().post(new IntPairEvent(1002));
                return;
            }
            // The chain picks one event. In chat gives 1001/1007. Otherwise moment 1002 or
            // realtime gives 1001/1006. Otherwise moments other than 1003 and 1004 give 1002.
            // Moments 1003 and 1004 give 1002 only outside QuestionContentFragment. For example,
            // moment 1004 in that class, not in chat and with realtime off, posts nothing.
            if (SupportState.getInChat()) {
                EventBus.getDefault().post(new IntPairEvent(1001, 1007));
            } else if (supportMoment == 1002 || SupportState.getRealtimeEnabled()) {
                EventBus.getDefault().post(new IntPairEvent(1001, 1006));
            } else if (supportMoment != 1003
                    && supportMoment != 1004) {
                EventBus.getDefault().post(new IntPairEvent(1002));
            } else if (!QuestionContentFragment.class.getSimpleName().equals(
                    this.getClass().getSimpleName())) {
                EventBus.getDefault().post(new IntPairEvent(1002));
            }
        }
        resumedOnce = true;
    }

    @Override
    public void showStatus(int... val) {
        // Every call ends in the list-empty layout; the given values are not used.
        super.showStatus(R.layout.garrimex_layout_list_empty);
    }

    FaqNavigator getNavigator() {
        Fragment fragment = this;
        // If the parent is the host, the host itself is cast to the provider; otherwise the
        // provider is looked up one level higher, above the parent.
        if (!(getParentFragment() instanceof FaqHostFragment)) fragment = getParentFragment();
        NavigatorProvider provider = (NavigatorProvider) fragment.getParentFragment();
        return provider.getNavigator();
    }

    Bundle copyArgumentsWithoutIds() {
        Bundle bundle = new Bundle(getArguments());
        String[] params = new String[] { "section_id", "sub_section_id", "faq_main_id" };
        for (String param : params) {
            // Stops right after the removal, so the key set is not iterated further once it has
            // changed.
            for (String key : bundle.keySet()) {
                if (param.equals(key)) {
                    bundle.remove(key);
                    break;
                }
            }
        }
        return bundle;
    }
}
