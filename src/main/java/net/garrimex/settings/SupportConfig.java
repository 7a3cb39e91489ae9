/*
 * Holds immutable support-conversation settings that only SupportConfigBuilder can create. These
 * are the ConversationIntent stored as its int value, a flag for always showing the human-support
 * entry, a welcome message and a hint. The builder's only setter is setIntent, so every built
 * instance keeps the defaults: false for the flag and null for both strings. toString leaves out
 * supportHint.
 */
package net.garrimex.settings;

import net.garrimex.config.enums.ConversationIntent;

public class SupportConfig {

    private int supportIntent;  //ConversationIntent
    private boolean alwaysShowHumanSupportButton; //显示转人工入口
    private String welcomeMessage;
    private String supportHint;

    public int getSupportIntent() {
        return supportIntent;
    }

    public String getSupportHint() {
        return supportHint;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public boolean isAlwaysShowHumanSupportButton() {
        return alwaysShowHumanSupportButton;
    }

    @Override
    public String toString() {
        return "SupportConfig{"
                + "supportIntent=" + supportIntent
                + ", alwaysShowHumanSupportButtonInBotPage=" + alwaysShowHumanSupportButton
                + ", welcomeMessage='" + welcomeMessage + '\''
                + '}';
    }

    private SupportConfig(int supportIntent, boolean alwaysShowHumanSupportButton, String welcomeMessage, String supportHint) {
        this.supportIntent = supportIntent;
        this.alwaysShowHumanSupportButton = alwaysShowHumanSupportButton;
        this.welcomeMessage = welcomeMessage;
        this.supportHint = supportHint;
    }

    public static class SupportConfigBuilder {

        /**
         * Defaults to BOT_SUPPORT when setIntent is never called.
         */
        private int supportIntent = ConversationIntent.BOT_SUPPORT.getValue();
        private boolean alwaysShowHumanSupportButton; //默认关闭
        private String welcomeMessage;
        private String supportHint;

        /**
         * Passing null throws a NullPointerException from getValue.
         */
        public SupportConfigBuilder setIntent(ConversationIntent conversationIntent) {
            this.supportIntent = conversationIntent.getValue();
            return this;
        }

        public SupportConfig build() {
            return new SupportConfig(supportIntent, alwaysShowHumanSupportButton, welcomeMessage, supportHint);
        }
    }
}
