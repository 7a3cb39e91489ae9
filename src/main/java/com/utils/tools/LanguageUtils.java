/*
 * Two static lookups on language codes: one swaps "zh" for a localized string resource, and the
 * other maps the game's short country codes to locale tags.
 */
package com.utils.tools;

import com.hourgames.hazed.AppActivity;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

public class LanguageUtils {

	public static String getLanguageName(String language) {
		// The comparison ignores case, so "ZH" also gets the resource text; any other code comes
		// back unchanged.
		return language.compareToIgnoreCase("zh")== 0? AppActivity.instance.getString(R.string.language) :language;

	}
    /**
     * Matches are exact and case-sensitive. "cn" maps to simplified and "zh" to traditional
     * Chinese, and anything unlisted, including "CN", falls back to "en". A null argument throws
     * NullPointerException.
     */
    public static String mapCountryToLocale(String country) {
        if (country.equals("cn")) {
          return "zh_Hans";
        }
        else if (country.equals("zh")) {
          return "zh_Hant";
        }
        else if (country.equals("jp")) {
           return "ja";
        }
        else if (country.equals("ger")) {
           return "de";
        }
        else if (country.equals("fr")) {
          return "fr";
        }
        else if (country.equals("kr")) {
          return "ko";
        }
          else if (country.equals("it")) {
          	return "it";
        }
          else if (country.equals("po")) { // portugal
          	return "pt";
        }
        else if (country.equals("sp")) {
            return "es";
        }
          else if (country.equals("ru")) {
          	return "ru";
        }
          else {
          	return "en";
        }
    }


}
