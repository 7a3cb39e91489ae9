package com.lahm.library;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Replacement for the multi-instance check of com.lahm.library (not served), written from its one
 * caller, DeviceInfo: an app that runs inside a cloning or virtual-app host is loaded from that
 * host's data folder, so files of another app's data folder are mapped into its process.
 */
public class f {
    private static final f instance = new f();

    public static f b() {
        return instance;
    }

    /**
     * True when this process maps files from another app's data folder (/data/data/<pkg> or
     * /data/user/<n>/<pkg>) than packageName's. The listener is not used.
     */
    public boolean a(String packageName, Object listener) {
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = maps.readLine()) != null) {
                int path = line.indexOf('/');
                String owner = path < 0 ? null : appPackage(line.substring(path));
                if (owner != null && !owner.equals(packageName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /** The package whose data folder a mapped file is in, or null when it is in none. */
    private static String appPackage(String path) {
        String[] parts = path.split("/");
        if (parts.length > 4 && parts[1].equals("data") && parts[2].equals("data")) {
            return parts[3];
        }
        if (parts.length > 5 && parts[1].equals("data") && parts[2].equals("user")) {
            return parts[4];
        }
        return null;
    }
}
