package com.hourgames.hazed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the game's settings reader (the game's plist, not in this repository): reads the
 * settings from {@code plist.properties} beside this class on the class path (a test resource).
 */
public class PlistReader {
    private static Properties settings;

    private static synchronized Properties settings() {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = PlistReader.class.getResourceAsStream("plist.properties")) {
                if (in != null) {
                    settings.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("game settings unreadable", e);
            }
        }
        return settings;
    }

    /** The value of a setting, or null when the settings hold no such key. */
    public static String getValue(String name) {
        return settings().getProperty(name);
    }

    /** The value of a setting, or "" when the settings hold no such key. */
    public static String getString(String name) {
        return settings().getProperty(name, "");
    }

    /** True when the settings turn the device (IMEI) id off. */
    public static boolean isDeviceIdDisabled() {
        return Boolean.parseBoolean(getValue("DeviceIdDisabled"));
    }
}
