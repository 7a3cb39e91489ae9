/*
 * Static public entry point that forwards each call to the GarriMexManager singleton through
 * AsyncExecutors. Init parameters are checked on the calling thread. The manager's init and a
 * check of where init was called from then run on the executor, in that order. The start methods
 * hand the matching manager call to executeAndPostResult.
 */
package net.garrimex.manager;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import net.garrimex.api.AppConfig;
import net.garrimex.logging.ErrorReporter;
import net.garrimex.thread.AsyncExecutors;
import net.garrimex.settings.AppInfo;
import net.garrimex.settings.FaqConfig;
import net.garrimex.settings.LocaleManager;
import net.garrimex.settings.SupportConfig;
import net.garrimex.ui.listener.OnCloseListener;
import net.garrimex.util.SdkInitUtils;

public class GarriMexStarter {

    /**
     * Looks at the first running task (up to ten are requested) and reports an error when its top
     * and base activities differ, that is, when another activity is stacked above the task's root.
     * Any failure, such as an empty task list, is caught and printed.
     */
    private static void checkInitPlace(Context context) {
        if (context == null) {
            return;
        }

        try {
            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager != null) {
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList =
                        activityManager.getRunningTasks(10);

                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);

                if (runningTaskInfo.topActivity != null && runningTaskInfo.baseActivity != null) {
                    String topActivity = runningTaskInfo.topActivity.getClassName();
                    String baseActivity = runningTaskInfo.baseActivity.getClassName();

                    boolean noGarriMexUI = !topActivity.equals(baseActivity);

                    if (noGarriMexUI) {
                        // The LocaleManager context is set first if it is still unset, so one
                        // exists before the error is reported.
                        if (LocaleManager.getInstance().getAppContext() == null) {
                            LocaleManager.getInstance().initContext(context.getApplicationContext());
                        }

                        String errorMsg = "GarriMex init place is not in application or first Activity!";

                        ErrorReporter.report(errorMsg, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as initInBackground, with AppConfig.defaultConfig as the config string.
     */
    public static void init(Context context, String appId, String domain, String appKey) {
        GarriMexStarter.initInBackground(context, appId, domain, appKey, AppConfig.defaultConfig);
    }

    public static void initInBackground(final Context context, final String appId,
                                        final String domain, final String appKey,
                                        final String appConfig) {
        // Missing values throw here, to the caller, and not on the executor.
        SdkInitUtils.checkInitParams(context, appId, domain, appKey);
        // The manager's init runs before checkInitPlace on the same executor task. The place check
        // therefore sees the activity stack as it is after init, not as it was at call time.
        AsyncExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GarriMexManager.getInstance().init(context, appId, domain, appKey, appConfig);

                checkInitPlace(context);
            }
        });
    }

    public static void setUiCallback(OnCloseListener callback) {
        GarriMexManager.getInstance().setUiCallback(callback);
    }

    /**
     * Each start method captures its arguments in a Runnable that makes the matching manager open
     * call. The manager drops the request while LocaleManager reports not initialized.
     */
    public static void startWithLaunchParams(final FaqConfig faqConfig) {
        AsyncExecutors.getExecutor().executeAndPostResult(
                new Runnable() {
                    @Override
                    public void run() {
                        GarriMexManager.getInstance().openWithLaunchParams(faqConfig);
                    }
                });
    }

    public static void startWithSectionItem(final SupportConfig supportConfig) {
        AsyncExecutors.getExecutor().executeAndPostResult(new Runnable() {
            @Override
            public void run() {
                GarriMexManager.getInstance().openWithSectionItem(supportConfig);
            }
        });
    }

    public static void startSectionList(final String topSectionId, final FaqConfig faqConfig) {
        AsyncExecutors.getExecutor().executeAndPostResult(new Runnable() {
            @Override
            public void run() {
                GarriMexManager.getInstance().openSectionList(topSectionId, faqConfig);
            }
        });
    }

    public static void startSubSectionList(final String sectionId, final FaqConfig faqConfig) {
        AsyncExecutors.getExecutor().executeAndPostResult(new Runnable() {
            @Override
            public void run() {
                GarriMexManager.getInstance().openSubSectionList(sectionId, faqConfig);
            }
        });
    }

    /**
     * Only passes appInfo to the manager's setUserInfo; no activity is started here.
     */
    public static void startSearch(final AppInfo appInfo) {
        AsyncExecutors.getExecutor().executeAndPostResult(new Runnable() {
            @Override
            public void run() {
                GarriMexManager.getInstance().setUserInfo(appInfo);
            }
        });
    }
}
