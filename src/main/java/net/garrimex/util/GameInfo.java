/*
 * Builds a new JSON object of device and game facts on each call from one shared instance. It
 * holds the platform, the OS release, the model, the configured language and the host app's
 * version name, which is read through the context that LocaleManager holds.
 */
package net.garrimex.util;

import android.content.Context;
import android.os.Build;

import net.garrimex.api.AppConfig;
import net.garrimex.settings.LocaleManager;

import org.json.JSONObject;

/**
 * Device and game facts sent with chat requests.
 */
public class GameInfo {
    private static final GameInfo instance = new GameInfo();

    public static GameInfo getInstance() {
        return instance;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With no app context in LocaleManager, the game version is sent as "" rather than
            // left out.
            Context context = LocaleManager.getInstance().getAppContext();
            json.put("platform", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("deviceModel", Build.MODEL);
            json.put("language", AppConfig.language);
            json.put("gameVersion", context != null ? DeviceHelper.getVersionName(context) : "");
        } catch (Exception e) {
            // A failed put is only printed; the object is returned with whatever keys were added
            // before it.
            e.printStackTrace();
        }
        return json;
    }
}
