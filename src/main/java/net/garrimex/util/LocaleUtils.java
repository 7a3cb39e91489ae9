/*
 * Converts language strings between the app's configured setting, a saved preference and
 * java.util.Locale, writing tags in underscore form with "en" as the default.
 */
package net.garrimex.util;

import android.text.TextUtils;

import java.util.Locale;

import net.garrimex.api.AppConfig;

public class LocaleUtils {
    /**
     * Example: "pt-BR" becomes "pt_BR" and "zh_CN_#Hans" becomes "zh_CN_Hans"; null or empty gives
     * "en".
     */
    private static String formatLocaleTag(String locale) {
        if (!TextUtils.isEmpty(locale)) {
            if (locale.contains("-")) {
                locale = locale.replace("-", "_");
            }
            if (locale.contains("#")) {
                locale = locale.replace("#", "");
            }
        } else {
            locale = "en";
        }
        return locale;
    }

    public static Locale getLocale() {
        String sdkLanguage = AppConfig.language;
        Locale locale;
        // With no configured language the device default locale is used.
        if (TextUtils.isEmpty(sdkLanguage)) {
            locale = Locale.getDefault();
        } else if (sdkLanguage.contains("_")) {
            // "en_US" gives language en and country US; only the first two parts are used.
            String[] parts = sdkLanguage.split("_");
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(sdkLanguage);
        }
        return locale;
    }

    public static String normalizeLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            language = "en";
        } else if (language.equalsIgnoreCase("in_id") || language.equalsIgnoreCase("in") || language.equalsIgnoreCase("id")) {
            language = "id";
        } else if (language.equalsIgnoreCase("zh")) {
            language = "zh_CN";
        }
        return formatLocaleTag(language);
    }

    public static String getSavedLanguage() {
        String savedLanguage = PreferenceStore.getInstance().getString("sp_sdk_language");
        // A missing or empty preference gives "" instead of null.
        if (TextUtils.isEmpty(savedLanguage)) {
            return "";
        }
        return savedLanguage;
    }
}
