package net.garrimex.config;

/**
 * SDK-wide switches.
 */
public class SdkConfig {
    /** FAQ screens register with the session manager on resume. */
    public static boolean sessionAttachEnabled = true;
    /** FAQ answers show the helpful / not helpful footer. */
    public static boolean faqEvaluationEnabled = true;
}
