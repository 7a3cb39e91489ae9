package net.garrimex.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.garrimex.settings.FaqConfig;
import net.garrimex.settings.SupportConfig;
import net.garrimex.ui.SupportActivity;

/**
 * Builds the Intents that open the SDK's activity. The calls come from the application context on
 * a worker thread, so each Intent starts a new task. Its extras become FaqHostFragment's arguments.
 */
public class IntentFactory {

    /** FAQ home (support_mode 0). */
    public static Intent getLaunchIntent(Context context, FaqConfig faqConfig) {
        return newIntent(context, faqArguments(0, faqConfig));
    }

    /** Bot chat or human conversation: the conversation intent is the support mode (1 or 2). */
    public static Intent getSupportIntent(Context context, SupportConfig supportConfig) {
        return newIntent(context, supportArguments(supportConfig.getSupportIntent(), supportConfig));
    }

    /** One FAQ section (support_mode 3). */
    public static Intent getSectionIntent(Context context, String sectionId, FaqConfig faqConfig) {
        Bundle args = faqArguments(3, faqConfig);
        args.putString("section_id", sectionId);
        return newIntent(context, args);
    }

    /** A single FAQ (support_mode 4). */
    public static Intent getSubSectionIntent(Context context, String faqId, FaqConfig faqConfig) {
        Bundle args = faqArguments(4, faqConfig);
        args.putString("faq_main_id", faqId);
        return newIntent(context, args);
    }

    private static Bundle faqArguments(int supportMode, FaqConfig faqConfig) {
        Bundle args = supportArguments(supportMode, faqConfig.getSupportConfig());
        args.putInt("faq_support_moment", faqConfig.getShowConversationMoment());
        return args;
    }

    /** conversation_intent is the chat that the contact-us entry opens. */
    private static Bundle supportArguments(int supportMode, SupportConfig supportConfig) {
        Bundle args = new Bundle();
        args.putInt("support_mode", supportMode);
        args.putInt("conversation_intent", supportConfig.getSupportIntent());
        args.putBoolean("isContactUsAlwaysOnline", supportConfig.isAlwaysShowHumanSupportButton());
        return args;
    }

    private static Intent newIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, SupportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(args);
        return intent;
    }
}
