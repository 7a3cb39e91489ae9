package com.lahm.library;

import android.content.Context;
import android.os.Build;

/**
 * Replacement for the emulator check of com.lahm.library (not served), written from its one
 * caller, DeviceInfo: emulators announce themselves in the build properties.
 */
public class c_2 {

    /**
     * True when the build properties are those of an emulator (generic or SDK builds, the
     * goldfish/ranchu/vbox virtual hardware, Genymotion). The context and listener are not used.
     */
    public static boolean a(Context context, Object listener) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu") || Build.HARDWARE.contains("vbox")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.startsWith("sdk") || Build.MANUFACTURER.contains("Genymotion");
    }
}
