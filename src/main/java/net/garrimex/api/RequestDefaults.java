package net.garrimex.api;

/**
 * The user that requests are made for: the installation id and "anonymous" until the host sets
 * its user info (GarriMexStarter.startSearch).
 */
public class RequestDefaults {
    public static String userId = "";
    public static String userName = "";
    public static String serverId = "";
    /**
     * A JSON object string whose only key maps to an empty object.
     */
    public static String defaultCustomMetadata = "{\"elva-custom-metadata\":{}}";

}
