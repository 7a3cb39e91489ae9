package net.garrimex.config.enums;

/**
 * When the FAQ screens offer the conversation; the value travels as "faq_support_moment".
 */
public enum ShowConversationMoment {
    NEVER(1001), ALWAYS(1002), ONLY_IN_ANSWERS(1003), AFTER_MARKING_UNHELPFUL(1004);

    private final int value;

    ShowConversationMoment(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
