/*
 * Shows fragments in the support screen's container according to a support mode taken from the
 * launch Bundle. applySupportMode must run first: it reads "support_mode" once, stores it, and
 * shows the starting fragment. The FaqNavigator callbacks then use the stored mode to choose root
 * flags and the name given to FragmentHelper.addFragment. When a section or FAQ id cannot be found
 * locally, they build a web URL from ApiUrls and AppConfig and show it in an IntentUrlFragment.
 */
package net.garrimex.ui.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import java.util.concurrent.atomic.AtomicBoolean;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.common.network.state.monitor.NetworkMonitor;
import net.garrimex.faq.FaqManager;
import net.garrimex.model3.Article;
import net.garrimex.model3.Option;
import net.garrimex.ui.conversation.ConversationFragment;
import net.garrimex.ui.conversation.ElvaFragment;
import net.garrimex.ui.conversation.IntentUrlFragment;
import net.garrimex.ui.faq.FaqNavigator;
import net.garrimex.ui.faq.QuestionContentFragment;
import net.garrimex.ui.faq.QuestionListFragment;
import net.garrimex.ui.faq.SearchFaqFragment;
import net.garrimex.ui.faq.SectionListFragment;
import net.garrimex.ui.faq.SectionRootFragment;
import net.garrimex.ui.operate.OperateContentFragment;
import net.garrimex.ui.operate.OperateFragment;
import net.garrimex.logging.ErrorReporter;

public class SupportModePresenter implements FaqNavigator {

    private FragmentManager fragmentManager;
    /**
     * Makes applySupportMode act only on its first call.
     */
    private AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Stays 0 until applySupportMode runs, so callbacks that arrive earlier follow the default
     * branches.
     */
    private int supportMode;
    private final Bundle arguments;

    /**
     * Keeps the launch Bundle for applySupportMode. In modes 3 and 4 that Bundle is then passed on
     * and may gain intent_url or rewritten FAQ ids.
     */
    public SupportModePresenter(Context context, FragmentManager supportFragmentManager, Bundle args) {
        this.fragmentManager = supportFragmentManager;
        this.arguments = args;
    }
    /**
     * Maps a fragment class name to the name argument of addFragment. Mode 3 keeps only
     * QuestionContentFragment's name and blanks the rest, so QuestionListFragment gets ""; mode 4
     * blanks every name; other modes keep it unchanged.
     */
    private String resolveFragmentName(String name) {
        String str = name;
        switch (supportMode) {
            case 3:
                str = "";
                if (name.equals(QuestionContentFragment.class.getName())) {
                    str = name;
                }
                return str;
            case 4:
                return "";
            default:
                return str;
        }
    }
    private void showSupportFragment(Bundle args) {
        OperateFragment fragment = OperateFragment.newInstance(args);
        FragmentHelper.addFragment(fragmentManager, R.id.garrimex_support_fragment_container, fragment, null, null, false, false);
    }
    /**
     * A missing or empty section_id shows the home fragment; otherwise the section's question list
     * opens directly.
     */
    private void showSectionOrDefault(Bundle args) {
        if (TextUtils.isEmpty(args.getString("section_id", ""))) {
            showHomeFragment(args, false);
        } else {
            onQuestionListRequested(args);
        }
    }

    @Override
    public void onSectionSelected(Bundle args) {
        OperateContentFragment fragment = OperateContentFragment.newInstance(args);
        FragmentHelper.addFragment(fragmentManager, R.id.garrimex_support_fragment_container, fragment, "fraOperateContent", fragment.getClass().getName(), true, false);
    }

    /**
     * With isRoot the class name is passed as both tag and name; otherwise both are null.
     */
    public void showDetailFragment(Bundle arguments, boolean isRoot) {
        IntentUrlFragment detailFragment = IntentUrlFragment.newInstance(arguments);
        String tag = isRoot ? detailFragment.getClass().getName() : null;
        FragmentHelper.addFragment(fragmentManager, R.id.garrimex_support_fragment_container, detailFragment, tag, tag, false, false);
    }

    @Override
    public void onQuestionListRequested(Bundle args) {
        String id = args.getString("section_id");
        // Matters only for the web fallback, where it becomes false in mode 3.
        boolean isRoot = true;
        if (!TextUtils.isEmpty(id)) {
            Option section = FaqManager.getInstance().getSectionDetail(id);
            if (section == null) {
                // Falls back to the sub-section of that id when no section has it.
                section = FaqManager.getInstance().getSubSectionDetail(id);
            }
            if (section == null) {
                ErrorReporter.report(1001);
                // Prepends protocol and domain once, writing back to the shared ApiUrls field, so
                // later calls find "//" and leave the path alone.
                if (!ApiUrls.faqHtmlPath.contains("//")) {
                    ApiUrls.faqHtmlPath = ApiUrls.protocol + ApiUrls.domain + ApiUrls.faqHtmlPath;
                }
                // The fallback URL carries user id, language, app id and the unresolved section
                // id, with type=3.
                args.putString("intent_url", String.format("%s?uid=%s&type=3&l=%s&appid=%s&sectionid=%s", ApiUrls.faqHtmlPath, RequestDefaults.userId, AppConfig.language, AppConfig.appId, id));
                if (supportMode == 3) {
                    isRoot = false;
                }
                showDetailFragment(args, isRoot);
                return;
            }
        }
        // Reached when the id is empty or a section was found.
        QuestionListFragment fragment = QuestionListFragment.newInstance(args);
        FragmentHelper.addFragment(fragmentManager, R.id.garrimex_support_fragment_container, fragment, "", resolveFragmentName(fragment.getClass().getName()), false, false);
    }

    @Override
    public void onSearchRequested(Bundle args) {
        SearchFaqFragment fragment = SearchFaqFragment.newInstance(args);
        FragmentHelper.addFragment(fragmentManager, R.id.garrimex_faq_section_root, fragment, "tag_faq_search", fragment.getClass().getName(), false, false);
    }

    @Override
    public void onQuestionSelected(Bundle args) {
        String id = args.getString("faq_main_id");
        // Looks up the article by main id first, then by plain id.
        Article mainFaq = FaqManager.getInstance().getFaqByMainId(id);
        if (mainFaq == null) {
            mainFaq = FaqManager.getInstance().getFaqById(id);
        }
        if (mainFaq == null) {
            ErrorReporter.report(1001);
            if (!ApiUrls.faqHtmlPath.contains("//")) {
                ApiUrls.faqHtmlPath = ApiUrls.protocol + ApiUrls.domain + ApiUrls.faqHtmlPath;
            }
            args.putString("intent_url", String.format("%s?uid=%s&type=3&l=%s&appid=%s&faqid=%s", ApiUrls.faqHtmlPath, RequestDefaults.userId, AppConfig.language, AppConfig.appId, id));
            // In mode 4 the fallback page gets no tag or name; in every other mode it gets its
            // class name for both.
            showDetailFragment(args, supportMode != 4);
            return;
        }
        // Mode 4 overwrites the caller's faq_main_id and faq_content_id with the found article's
        // main id (kept as its image URL) and content id before opening it.
        if (supportMode == 4) {
            args.putString("faq_main_id", mainFaq.getMainId());
            args.putString("faq_content_id", mainFaq.getContentId());
        }
        QuestionContentFragment fragment = QuestionContentFragment.newInstance(args);
        FragmentHelper.addFragment(fragmentManager, R.id.garrimex_support_fragment_container, fragment, "", resolveFragmentName(fragment.getClass().getName()), true, false);
    }

    @Override
    public void onSearchStarted(Bundle args) {
        int parentLayoutId = 0;
        // The container is chosen from the Bundle's own support_mode, not the stored field: mode 3
        // uses the support container and any other value uses the section root.
        int mode = args.getInt("support_mode", 0);
        SectionListFragment fragment = SectionListFragment.newInstance(args);
        if (mode == 3) {
            parentLayoutId = R.id.garrimex_support_fragment_container;
        } else {
            parentLayoutId = R.id.garrimex_faq_section_root;
        }
        FragmentHelper.addFragment(fragmentManager, parentLayoutId, fragment, null, null, false, false);
    }

    public void showHomeFragment(Bundle arguments, boolean isRoot) {
        SectionRootFragment homeFragment = SectionRootFragment.newInstance(arguments);
        // Unlike the other show methods, the tag passed is always null here; isRoot only sets the
        // name.
        String tag = isRoot ? homeFragment.getClass().getName() : null;
        FragmentHelper.addFragment(fragmentManager, R.id.garrimex_support_fragment_container, homeFragment, null, tag, false, false);
    }


    public void applySupportMode() {
        // Later calls do nothing, even if the first call showed nothing, as mode 1 does while the
        // network monitor is busy.
        if (!initialized.get()) {
            supportMode = arguments.getInt("support_mode", 0);
            switch (supportMode) {
                case 1:
                    showTicketFragment(arguments, false);
                    break;
                case 2:
                    showChatFragment(arguments, false);
                    break;
                case 3:
                    showSectionOrDefault(arguments);
                    break;
                case 4:
                    onQuestionSelected(arguments);
                    break;
                case 5:
                    showSupportFragment(arguments);
                    break;
                case 6:
                    showDetailFragment(arguments, false);
                    break;
                default:
                    showHomeFragment(arguments, false);
                    break;
            }
            initialized.set(true);
        }
    }



    public void showChatFragment(Bundle arguments, boolean isRoot) {
        ConversationFragment conversationFragment = ConversationFragment.newInstance(arguments);
        String tag = isRoot ? conversationFragment.getClass().getName() : null;
        FragmentHelper.addFragment(fragmentManager, R.id.garrimex_support_fragment_container, conversationFragment, tag, tag, false, false);
    }

    public void showTicketFragment(Bundle arguments, boolean isRoot) {
        // While NetworkMonitor reports busy, no ticket fragment is added and nothing else is shown
        // in its place.
        if (!NetworkMonitor.getInstance().isBusy()) {
            ElvaFragment ticketFragment = ElvaFragment.newInstance(arguments);
            String tag = isRoot ? ticketFragment.getClass().getName() : null;
            FragmentHelper.addFragment(fragmentManager, R.id.garrimex_support_fragment_container, ticketFragment, tag, tag, false, false);
        }
    }

    @Override
    public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
        // Finds the search fragment by the tag onSearchRequested gave it and passes it the trimmed
        // text; with no such fragment attached, the change is ignored.
        SearchFaqFragment mSearchFaqFragment = (SearchFaqFragment) fragmentManager.findFragmentByTag("tag_faq_search");
        if (mSearchFaqFragment != null) {
            mSearchFaqFragment.applySearchText(String.valueOf(s).trim());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {

    }
}
