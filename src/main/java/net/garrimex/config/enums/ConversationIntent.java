package net.garrimex.config.enums;

/**
 * Which chat a support entry opens: its value is the support mode (1 bot chat, 2 human agent).
 */
public enum ConversationIntent {
    BOT_SUPPORT(1), HUMAN_SUPPORT(2);

    private final int value;

    ConversationIntent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
