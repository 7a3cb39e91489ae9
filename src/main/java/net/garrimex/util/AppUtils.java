package net.garrimex.util;

import android.content.Context;

import net.garrimex.api.ApiUrls;

public class AppUtils {
    private static Context context;

    /**
     * Called once init has succeeded; from then on the SDK is ready.
     */
    public static void initContext(Context context) {
        AppUtils.context = context.getApplicationContext();
    }

    public static boolean isReady() {
        return context != null;
    }

    /**
     * The CDN address of a catalogue: 1001 the FAQ catalogue, any other the operation content.
     */
    public static String buildRequestPath(int type) {
        return ApiUrls.cdnBaseUrl + (type == 1001 ? ApiUrls.faqs1Path : ApiUrls.faqs2Path);
    }
}
