package net.garrimex.util;

import android.os.Build;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class UrlUtils2 {


    /**
     * Null or "" gives "". Otherwise the string is percent-decoded as UTF-8 with '+' turned into a
     * space, and on any error the input comes back unchanged.
     */
    public static String decodeUrl(String url) {
        if (url == null || url.equals("")) {
            return "";
        }
        try {
            String target = null;
            // Below KitKat, target stays null, decode throws, and the original url is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                target = new String(url.getBytes(), StandardCharsets.UTF_8);
            }
            target = URLDecoder.decode(target, "UTF-8");
            return target;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
