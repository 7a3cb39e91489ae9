package net.garrimex.setup;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the local bot's data (assets "bot" and "AIML") into the app's files folder, where
 * ElvaReplies.initBot reads it. Existing copies are overwritten, so an app update ships new data.
 */
public class BotInstaller {

    public static void install(Context context) {
        AssetManager assets = context.getAssets();
        try {
            copy(assets, "bot", context.getFilesDir());
            copy(assets, "AIML", context.getFilesDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(AssetManager assets, String path, File dir) throws IOException {
        String[] children = assets.list(path);
        File target = new File(dir, path);
        if (children != null && children.length > 0) {
            for (String child : children) {
                copy(assets, path + "/" + child, dir);
            }
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
