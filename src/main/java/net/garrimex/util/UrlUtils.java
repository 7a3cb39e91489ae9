/*
 * Rewrites URLs to the configured server domain and URL-decodes strings as UTF-8.
 */
package net.garrimex.util;

import android.os.Build;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;

public class UrlUtils {

    public static String replaceHostDomain(String url) {
        if (AppConfig.serverConfig != null) {
            String domain = ApiUrls.domain;
            // The host is the domain after its first dot, so api.example.com gives example.com. A
            // domain with no dot is used whole, since indexOf returns -1.
            String host = domain.substring(domain.indexOf(".") + 1);
            if (!url.contains(host)) {
                url = url.replace("garrimex.net", host);
            }
        }

        return url;
    }

    public static String decodeUrl(String url) {
        // Null or empty input returns an empty string, and a decode failure returns the input
        // unchanged.
        if (url == null || url.equals("")) {
            return "";
        }
        try {
            String target = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                target = new String(url.getBytes(), StandardCharsets.UTF_8);
            }
            return URLDecoder.decode(target, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
