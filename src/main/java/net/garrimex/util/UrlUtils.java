package net.garrimex.util;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;

public class UrlUtils {

    public static String replaceHostDomain(String url) {
        if (AppConfig.serverConfig != null) {
            String domain = ApiUrls.domain;
            // Keeps the text after the first dot: for api.example.com that is example.com. With no
            // dot the whole domain is kept.
            String host = domain.substring(domain.indexOf(".") + 1);
            if (!url.contains(host)) {
                url = url.replace("garrimex.net", host);
            }
        }

        return url;
    }
}
