/*
 * Holds immutable FAQ settings that only FaqConfigBuilder can create, because the constructor is
 * private. The builder stores the ShowConversationMoment as its int value together with a
 * SupportConfig, and it starts from NEVER and a SupportConfig built from that builder's defaults.
 */
package net.garrimex.settings;

import net.garrimex.config.enums.ShowConversationMoment;

public class FaqConfig {

    private int showConversationMoment;
    private SupportConfig supportConfig;

    public SupportConfig getSupportConfig() {
        return supportConfig;
    }

    public int getShowConversationMoment() {
        return showConversationMoment;
    }

    @Override
    public String toString() {
        return "FaqConfig{"
                + "showConversationMoment=" + showConversationMoment
                + ", supportConfig=" + supportConfig
                + '}';
    }

    private FaqConfig(int showConversationMoment, SupportConfig supportConfig) {
        this.showConversationMoment = showConversationMoment;
        this.supportConfig = supportConfig;
    }

    public static class FaqConfigBuilder {

        private int showConversationMoment = ShowConversationMoment.NEVER.getValue();
        /**
         * The default is not null, and null is never accepted as a replacement, so
         * getSupportConfig never returns null.
         */
        private SupportConfig supportConfig = new SupportConfig.SupportConfigBuilder().build();

        /**
         * Passing null throws a NullPointerException from getValue.
         */
        public FaqConfigBuilder setShowConversationMoment(ShowConversationMoment showConversationMoment) {
            this.showConversationMoment = showConversationMoment.getValue();
            return this;
        }

        public FaqConfigBuilder setSupportConfig(SupportConfig supportConfig) {
            // A null argument is ignored, and the previously set or default config is kept.
            if (supportConfig != null) {
                this.supportConfig = supportConfig;
            }

            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(showConversationMoment, supportConfig);
        }
    }
}
