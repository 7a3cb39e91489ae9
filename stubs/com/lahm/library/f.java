package com.lahm.library;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Replacement for the multi-instance check of com.lahm.library (not served), written from its one
 * caller, DeviceInfo: an app that runs inside a cloning or virtual-app host has that host's
 * installed files mapped into its own process.
 */
public class f {
    private static final f instance = new f();

    public static f b() {
        return instance;
    }

    /**
     * True when this process maps an app's files (under /data/app, /data/data or /data/user) that
     * belong to another package than packageName. The listener is not used.
     */
    public boolean a(String packageName, Object listener) {
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = maps.readLine()) != null) {
                int path = line.indexOf('/');
                String owner = path < 0 ? null : appPackage(line.substring(path));
                if (owner != null && !owner.startsWith(packageName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /** The package a mapped app file belongs to, or null when the path is no app's. */
    private static String appPackage(String path) {
        String[] parts = path.split("/");
        // "/data/app/<pkg>-<suffix>/...", "/data/data/<pkg>/...", "/data/user/<n>/<pkg>/..."
        if (parts.length > 3 && parts[1].equals("data")) {
            if (parts[2].equals("app") || parts[2].equals("data")) {
                return parts[3];
            }
            if (parts[2].equals("user") && parts.length > 4) {
                return parts[4];
            }
        }
        return null;
    }
}
