/*
 * Keeps the game's local state in a private SharedPreferences store and extracts the bundled
 * gamedata.zip asset into the app's files directory. The stored state is the chosen language, an
 * extraction-complete flag and the last extracted version code. Callers must run
 * initLanguageSetting first, since it opens the preferences, then isVersionUpgraded, which records
 * the installed version code, before unzipGameDataAsync. Extraction runs on its own thread and
 * reports to AppActivity.handler with messages 8000 to 8003. Only on success does it store the
 * flag and version code that the next upgrade check compares against.
 */
package com.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hourgames.hazed.AppActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppDataManager {
    /**
     * 表示原始数据文件路径
     */
    public static final String originalDataPath = AppActivity.instance.getFilesDir().getAbsolutePath() + "/" + "AppOriginalData";
    /**
     * Both paths are built when the class first loads, so AppActivity.instance must already be
     * set; Documents is the folder that deleteStaleFiles clears before each extraction.
     */
    public static final String documentsPath = AppActivity.instance.getFilesDir().getAbsolutePath() + "/" + "Documents";
    /**
     * Null until openPreferences runs and again after clearPreferences; the getters and put
     * methods use them without a check.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    /**
     * Set only by isVersionUpgraded and stored by unzipGameDataAsync, so skipping the check before
     * extraction stores 0.
     */
    private static int versionCode = 0;

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    private static void openPreferences() {
        prefs = AppActivity.instance.getSharedPreferences("ageofwarriors_config", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static String getUserLanguage() {
        return prefs.getString("KEY_USER_SET_LANGUAGE", AppDataManager.getSystemLanguage());
    }

    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getLanguage();
        return LanguageUtils.getLanguageName(country);
    }

    /**
     * 需要在调用unzipGameDataAsync之前初始化
     */
    public static void initLanguageSetting() {
        AppDataManager.openPreferences();

        // The flag is false on first run and after an extraction that never finished; either way
        // the stored language is reset to the system one.
        if (!prefs.getBoolean("KEY_HAS_UNZIP_DATA", false)) {
            prefsEditor.putString("KEY_USER_SET_LANGUAGE", getSystemLanguage());
            prefsEditor.commit();
        }
    }

    /**
     * 判断用户手机数据是否是最新版本(用于判断是否需要重新解压数据)
     */
    public static boolean isVersionUpgraded() {
        PackageManager packageManager = AppActivity.instance.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(AppActivity.instance.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("DataTools", e);
        }

        // A missing key reads as -1, so a fresh install counts as upgraded; stored 12 against
        // installed 13 gives true, while stored 13 gives false.
        return getPreferences().getInt("KEY_CURRENT_VERSION_CODE", -1) < versionCode;
    }

    /**
     * 清空Preferences引用
     */
    public static void clearPreferences() {
        prefs = null;
        prefsEditor = null;
    }

    public static void putBoolean(String key, boolean value) {
        // Commits synchronously, so the value is on disk when the call returns.
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    public static void putInt(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public static void putString(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    private static void deleteStaleFiles(File staleFile) {
        if (!staleFile.exists()) {
            return;
        }

        if (staleFile.isFile()) {
            // Names with a dot survive unless they are one of the three listed .gec files; names
            // without a dot are always removed.
            if (staleFile.getName().indexOf(".") != -1) {
                if (staleFile.getName().equals("glv.gec") || staleFile.getName().equals("gv.gec") || staleFile.getName().equals("rc.gec")) {
                    staleFile.delete();
                }
            } else {
                staleFile.delete();
            }

            return;
        }

        if (staleFile.isDirectory()) {
            File staleFiles[] = staleFile.listFiles();
            for (int i = 0; i < staleFiles.length; ++i) {
                deleteStaleFiles(staleFiles[i]);
            }
            // File.delete fails on a non-empty directory, so a folder that keeps a.json survives,
            // while a folder holding only dotless files goes.
            staleFile.delete();

            return;
        }
    }

    public static void unzipGameDataAsync() {
        // Cleared before the worker starts so that a crash mid-extraction leaves it false for the
        // next launch.
        AppDataManager.putBoolean("KEY_HAS_UNZIP_DATA", false);

        new Thread() {
            public void run() {
                try {
                    deleteStaleFiles(new File(documentsPath));
                    AppActivity.handler.sendEmptyMessage(8000);
                    String saveFile = AppActivity.instance.getFilesDir().getAbsolutePath();
                    unzipAssetArchive(AppActivity.instance, "gamedata.zip", saveFile, true);
                } catch (Exception e) {
                    Logger.error("DataTools", e);

                    AppActivity.handler.sendEmptyMessage(8001);
                    return;
                }
                /* 数据改变了才需要重新加载 */
                AppDataManager.putBoolean("KEY_HAS_UNZIP_DATA", true);
                // Like the flag above, this is written only on success; after a failure the flag
                // stays false and the old version code stays stored.
                AppDataManager.putInt("KEY_CURRENT_VERSION_CODE", versionCode);

                AppActivity.handler.sendEmptyMessage(8003);
            }
        }.start();
    }

    /**
     * 解压assets的zip压缩文件到指定目录
     *
     * @param context      上下文对象
     * @param archive      压缩包名称
     * @param decompressTo 解压的目标位置
     * @param override     是否覆盖已经存在的文件 true覆盖 false 不覆盖
     */
    public static void unzipAssetArchive(Context context, String archive, String decompressTo, boolean override) throws IOException {
        // 创建解压目标目录
        File file = new File(decompressTo);
        // 如果目标目录不存在，则创建
        if (!file.exists()) {
            file.mkdirs();
        }

        // 打开压缩文件
        InputStream inputStream = context.getAssets().open(archive);
        CheckedInputStream checkedInputStream = new CheckedInputStream(inputStream, new Adler32());
        BufferedInputStream bis = new BufferedInputStream(checkedInputStream);
        // 读取zip流
        ZipInputStream zis = new ZipInputStream(bis);

        // 每次读取20K
        byte[] buffer = new byte[20 * 1024];

        // Counts bytes across all entries, so progress spans the whole archive rather than one
        // file.
        float decompressSize = 0;
        // 当前完成百分比
        int currentProgress = 0;
        // 新的完成百分比
        int newProgress = 0;

        ZipEntry zipEntry = null;
        while ((zipEntry = zis.getNextEntry()) != null) {
            if (zipEntry.isDirectory()) {
                // mkdir makes one level only, so each directory's parent must already exist from
                // an earlier entry or from decompressTo.
                file = new File(decompressTo + File.separator + zipEntry.getName());
                if (override || !file.exists()) {
                    file.mkdir();
                }
            } else {
                File decompressFile = new File(decompressTo + File.separator + zipEntry.getName());

                // With override false an existing file is skipped, and its bytes add nothing to
                // progress.
                if (override || !decompressFile.exists()) {
                    decompressFile.createNewFile();

                    FileOutputStream fos = new FileOutputStream(decompressFile);
                    CheckedOutputStream checkedOutputStream = new CheckedOutputStream(fos, new Adler32());
                    //BufferedOutputStream(OutputStream out);创建一个新的缓冲输出流，以将数据写入指定的底层输出流。
                    BufferedOutputStream bos = new BufferedOutputStream(checkedOutputStream);
                    long bytesRead = 0;
                    //每次读取20k
                    while ((bytesRead = zis.read(buffer)) > 0) {
                        bos.write(buffer, 0, (int) bytesRead);

                        // Progress is the percent of a fixed 84160000-byte total, capped at 100,
                        // so 42080000 bytes gives 50. Message 8002 carries it as arg1 and goes out
                        // only when the whole number changes.
                        decompressSize += bytesRead;
                        /* 发送解压进度 */
                        newProgress = (int) Math.min(100.0f, 100.0f * decompressSize / 84160000);
                        if (currentProgress != newProgress) {
                            currentProgress = newProgress;
                            AppActivity.handler.sendMessage(AppActivity.handler.obtainMessage(8002, currentProgress, 0));
                        }
                    }

                    bos.close();
                }
            }
        }

        zis.close();
    }
}
