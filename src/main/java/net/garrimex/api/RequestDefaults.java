package net.garrimex.api;

/**
 * 默认值
 */
public class RequestDefaults {
    public static String defaultText = "";
    public static String defaultLabel = "";
    public static String defaultTag = "";
    /**
     * A JSON object string whose only key maps to an empty object.
     */
    public static String defaultCustomMetadata = "{\"elva-custom-metadata\":{}}";

}
