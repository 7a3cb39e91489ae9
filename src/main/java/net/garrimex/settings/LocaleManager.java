/*
 * Keeps a lazily created singleton that holds the first Context passed to initContext. Its two
 * static helpers give back Contexts whose resources use the locale from LocaleUtils.getLocale.
 * applyLocale returns a new configuration Context and leaves the original untouched.
 * applyLocaleToResources changes the given Context's Resources in place. initialized is a public
 * flag for callers to read or set.
 */
package net.garrimex.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.garrimex.util.LocaleUtils;

public class LocaleManager {

    @SuppressLint("StaticFieldLeak")
    private static LocaleManager instance;
    private Context appContext;
    private static final Object lock = new Object();

    public static AtomicBoolean initialized = new AtomicBoolean(false);

    private LocaleManager() {
    }

    /**
     * Checks for an instance before and again inside the lock, so concurrent first calls still
     * create a single instance.
     */
    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocaleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first non-null context is kept; later calls leave it unchanged.
     */
    public void initContext(Context context) {
        synchronized (lock) {
            if (appContext == null) {
                appContext = context;
            }
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * 返回应用了 SDK 语言的 Context
     *
     */
    public static Context applyLocale(Context baseContext) {
        // Below API 17, setLocale and createConfigurationContext are unavailable, so the base
        // context is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return baseContext;
        }
        Locale locale = LocaleUtils.getLocale();
        Resources res = baseContext.getResources();
        // A copy is used so the base context's own configuration is not altered.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        return baseContext.createConfigurationContext(config);
    }

    /**
     * 将 SDK 语言写入传入 Context 的资源配置
     */
    public static Context applyLocaleToResources(Context context) {
        Locale locale = LocaleUtils.getLocale();
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

}
