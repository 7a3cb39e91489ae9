/*
 * Keeps the SDK's settings in one private preferences file, which is looked up again on every call
 * through LocaleManager's app context, so any read or write needs that context to be set first.
 * Writes go through put, which picks the typed setter from the value's runtime class. Reads use
 * typed getters whose defaults are false, "", 0 and 0L.
 */
package net.garrimex.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrimex.settings.LocaleManager;

/**
 * The SDK's persisted settings, in the shared preferences of the app context that LocaleManager
 * holds.
 */
public class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * A null app context here makes every call throw NullPointerException.
     */
    private SharedPreferences prefs() {
        return LocaleManager.getInstance().getAppContext().getSharedPreferences("garrimex_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean, Integer, Long or String (anything else as its text).
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Types other than the four handled here are stored as text: a Float 1.5f is saved as the
        // string "1.5" and must be read back with getString.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Putting a null string removes the key, so the getters then return their defaults.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply writes to disk in the background, but the new value is visible to the getters at
        // once.
        editor.apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * Reading a key that was stored under another type, such as an int, throws ClassCastException.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /**
     * The installation id kept in the preferences, or "" when none is.
     */
    public String getInstallationId() {
        return getString("sp_installation_id");
    }
}
