/*
 * Supplies an installation id string that is kept in a static field after the first call. The id
 * comes from an INSTALLATION file in the app's files directory if one exists, otherwise from
 * PreferenceStore. If neither has one, a new random UUID is written to that file and read back.
 */
package net.garrimex.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import net.garrimex.settings.LocaleManager;

public class Installation {
    private static String cachedId;

    public synchronized static String getInstallationId(Context context) {
        if (context == null) {
            context = LocaleManager.getInstance().getAppContext();

            if (context == null) {
                // With no context at all, an id already cached is kept, else a random id is
                // cached. Later calls return it even once a context exists.
                if (cachedId == null) cachedId = UUID.randomUUID().toString();

                return cachedId;
            }
        }

        // The file takes precedence over the stored preference. The preference is used only when
        // no file exists, and it is not copied into the file.
        if (cachedId == null) {
            String installationId = PreferenceStore.getInstance().getInstallationId();

            File installation = new File(context.getFilesDir(), "INSTALLATION");

            try {
                if (installation.exists()) {
                    cachedId = readInstallationFile(installation);
                } else {
                    if (!TextUtils.isEmpty(installationId)) {
                        cachedId = installationId;
                    } else {
                        writeInstallationFile(installation);

                        cachedId = readInstallationFile(installation);
                    }
                }
            } catch (Exception e) {
                // On any read or write failure, a random id is cached for this process only, so a
                // later run may get a different id.
                cachedId = "" + UUID.randomUUID().toString();
            }
        }

        return cachedId;
    }


    /**
     * Reads the whole file and decodes it with the platform default charset.
     */
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();

        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());

        out.close();
    }
}
