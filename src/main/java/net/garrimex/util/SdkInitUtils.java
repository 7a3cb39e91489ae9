/*
 * Checks the init arguments up front and fails fast with IllegalArgumentException.
 */
package net.garrimex.util;

import android.content.Context;
import android.text.TextUtils;

public class SdkInitUtils {

    /**
     * Throws IllegalArgumentException when the context or any init value is missing.
     */
    public static void checkInitParams(Context context, String appId, String domain, String appKey) {
        // The context is checked first, so a null context gets its own message even when the
        // strings are also empty.
        if (context == null) {
            throw new IllegalArgumentException("GarriMex init: context is null");
        }
        // isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("GarriMex init: appId, domain and appKey must not be empty");
        }
    }
}
