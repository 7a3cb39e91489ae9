/*
 * Static bridge between the game's native engine and Android, by its own doc a Lua and C++ bridge.
 * Its Java methods answer device, network and app queries, mostly by delegating to DeviceInfo, and
 * its declared native methods let Java call back into the engine. Work is routed by thread: engine
 * callbacks such as pause, resume, purge and alert results are posted to the GL thread through
 * glView.runOnGLThread. UI work goes through runOnUiThread, and idle-timer changes are sent as
 * handler messages. The alert and webview methods share one lock and flag, so the caller waits
 * until the UI-thread part has run.
 */
package com.utils.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.hourgames.hazed.AppActivity;
import com.hourgames.hazed.PlistReader;
import com.utils.localnotification.NotificationHelper;
import com.utils.sdk.CustomSDK;
import com.utils.uploadpic.PictureHelper;
import com.utils.view.AlertDialogView;
import com.utils.view.WebviewHelper;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

/**
 * Common Tools 方法: 通用方法
 * <p>
 * 要什么方法就在这里面创建，统一调用
 */
public class CommonTools {
    private static final String TAG = "CommonTools";
    private static final boolean DEBUG = false;

    /**
     * Divisor for GetMaxFPS: an interval of 2 gives 60 / 2 = 30, and 0 would make GetMaxFPS throw
     * ArithmeticException.
     */
    private static int m_FrameInterval = 1;
    public static final int MAX_FPS = 60;

    public static int GetMaxFPS() {
        return MAX_FPS / m_FrameInterval;
    }

    /**
     * 设置帧间隔，最大帧数为 MAX_FPS / frameInterval
     */
    public static void SetFrameInterval(int frameInterval) {
        m_FrameInterval = frameInterval;
    }

    /**
     * 检测是否模拟器
     */
    public static boolean IsEmulator() {
        // Returns the result of DeviceInfo.isRootedDevice().
        return DeviceInfo.isRootedDevice();
    }

    public static void killSelf(){
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static int getByteLength(String s){
        // Uses the platform default charset, UTF-8 on Android, so "é" counts as 2 bytes.
        return s.getBytes().length;
    }

    /**
     * 初始化 lua 和 c++ 桥的相关东西
     */
    public static void init() {
        // initJNI runs directly on the calling thread, unlike purge, which posts releaseJNI to the
        // GL thread.
        initJNI();
    }

    /**
     * 在GL线程中释放JNI相关资源
     */
    public static void purge() {
        // Returns at once; releaseJNI runs later on the GL thread, so resources are not yet
        // released when purge returns.
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
    }

    public static void onLuaPause() {
        // Same pattern as purge: the native pause callback is queued for the GL thread, and this
        // method does not wait for it.
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                callLuaOnPause();
            }
        });
    }

    public static void onLuaResume() {
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                callLuaOnResume();
            }
        });
    }

    public static int Gelib_IsAviableWifi() {
        DeviceInfo.getConnectivityManager();
        // Returns 1 only when a Wi-Fi NetworkInfo exists and reports connected; otherwise it
        // returns 0.
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            NetworkInfo info = DeviceInfo.getConnectivityManager().
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                return info.isConnected() ? 1 : 0;
            }
        }
        return 0;
    }

    public static int Gelib_IsNetWorking() {
        int isNetWorking = 0;
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
            NetworkInfo info = DeviceInfo.getConnectivityManager().
                    getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                isNetWorking = info.isConnected() ? 1 : 0;
            }
        }

        // Wi-Fi is checked only when mobile data is not connected, so the result is 1 if either
        // network is connected.
        if (isNetWorking == 0 && ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            NetworkInfo info = DeviceInfo.getConnectivityManager().
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                isNetWorking = info.isConnected() ? 1 : 0;
            }
        }
        return isNetWorking;
    }

    /**
     * 获取手机设备名
     *
     * @return 设备名
     */
    public static String Gelib_SysDeviceVersion() {
        return DeviceInfo.getDeviceName();
    }

    /**
     * 获取国家代码
     *
     * @return 国家代码
     */
    public static String Gelib_SysCountry() {
        return DeviceInfo.getCountryCode();
    }


    /**
     * 获取语言
     *
     * @return 语言
     */
    public static String Gelib_SysLanguage() {
        return DeviceInfo.getChannel();
    }


    /**
     * 获取操作系统及版本
     *
     * @return 系统及版本
     */
    public static String Gelib_SysOSVersion() {
        return DeviceInfo.getOsVersion();
    }

    /**
     * 获取应用名称
     *
     * @return 应用名称
     */
    public static String Gelib_SysAPPName() {
        return DeviceInfo.getAppName();
    }

    /**
     * 获取设备唯一标示码
     *
     * @return 设备唯一标示码
     */
    public static String getDeviceID() {
        return DeviceInfo.getDeviceId();
    }

    /**
     * 获取设备的UDID
     */
    public static String getUDID() {
        return DeviceInfo.getDeviceHash();
    }

    /**
     * 获取设备的 ANDROID ID
     */
    public static String getSDKUseID() {
        return DeviceInfo.getAndroidId();
    }

    /**
     * 获取应用版本
     *
     * @return 应用版本
     */
    public static String Gelib_GetAppVersion() {
        return DeviceInfo.getVersionName();
    }

    /**
     * 获取应用版本号
     */
    public static String Gelib_GetAppVersionCode() {
        return String.valueOf(DeviceInfo.getVersionCode());
    }

    /**
     * 获取应用BundleIdentifer(bundle id)
     *
     * @return 应用BundleIdentifer
     */
    public static String Gelib_AppBundleIdentifier() {
        return DeviceInfo.getPackageName();
    }

    /**
     * 设置是否禁止进入休眠状态
     */
    public static void Gelib_DisableIdleTimer(final boolean isDisable) {
        // 调用AppActivity的具体代码实现
        if (isDisable) {
            // AppActivity.handler receives 8004 when sleep should be blocked and 8005 otherwise,
            // so the change happens wherever that handler runs, after this call returns.
            AppActivity.handler.sendEmptyMessage(8004);
        } else {
            AppActivity.handler.sendEmptyMessage(8005);
        }
    }

    public static void Gelib_showUserVoice(final String strGameUdid, final String strGameExtraInfo) {
    }


    /**
     * Each native method throws UnsatisfiedLinkError if its library is not loaded when it is
     * called.
     */
    public static native void ShakeScreen();

    public static native String GetValue(int nType);

    public static native void restartGame();

    private static native void callLuaOnPause();

    private static native void callLuaOnResume();

    private static native void callLuaOnAlertViewCanceled(int iTag);

    public static native void callLuaPressBack();

    public static native void UploadCustomizedPortrait(byte[] portraitBytes);

    public static native void SetErrorToLua(String errorString);

    public static native void OnWebviewResponse(String result);

    /**
     * 调用系统邮箱
     *
     * @param address 收件人邮箱
     * @param subject 邮件主题
     * @param body    邮件内容
     * @return 总是返回 true
     */
    public static boolean sendMail(String address, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        // The chooser title comes from R.string.send_mail_tip; the method returns true as soon as
        // the chooser is started, whatever the user then does.
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        AppActivity.instance.startActivity(Intent.createChooser(intent, AppActivity.instance.getString(R.string.send_mail_tip)));

        return true;
    }

    /**
     * desc：在Lua线程中执行，会阻塞lua
     *
     * @param message  提示文字
     * @param alertTag 提示面板编号
     */
    public static void showAlertView(final String message, final int alertTag) {
        // Reset before posting so the wait loop below cannot see a true left over from an earlier
        // call.
        isMainThreadFinished = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Holding the lock while building the dialog means the notify cannot be missed:
                // the waiting thread checks the flag under the same lock, and wait releases it
                // atomically.
                synchronized (GLThreadLock) {
                    AlertDialogView dlg = new AlertDialogView(AppActivity.instance);
                    dlg.setAlertTag(alertTag);
                    dlg.setMessageText((message == null ? "" : message));
                    dlg.setOkButton(AppActivity.instance.getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            AlertDialogView dlg = (AlertDialogView) dialog;
                            final int alertViewIndex = dlg.getAlertTag();

                            AppActivity.instance.glView.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    callLuaOnAlertViewCanceled(alertViewIndex);
                                }
                            });
                        }
                    });

                    // Not cancelable, so the OK button is the only path to
                    // callLuaOnAlertViewCanceled, which receives the dialog's tag on the GL
                    // thread.
                    dlg.setCancelable(false);
                    dlg.show();
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        // The caller is held only until the dialog is shown, not until the user taps OK; the
        // answer arrives later through the native callback. An interrupt is logged and the loop
        // keeps waiting.
        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException err) {
                    Logger.error(TAG, err);
                }
            }
        }
    }

    /**
     * Monitor and flag shared by showAlertView and the four webview methods; the flag is set true
     * only while this lock is held.
     */
    private static String GLThreadLock = "";
    private static volatile boolean isMainThreadFinished = false;

    /**
     * desc:复制到粘贴板
     *
     * @param pasteContent 需要保存的文字
     * @return void    返回类型
     */
    public static void AddToPasteboard(final String pasteContent) {
        // Runs on the UI thread without waiting, so the clipboard may not be updated yet when this
        // returns.
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmbManager = (ClipboardManager) AppActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                cmbManager.setPrimaryClip(ClipData.newPlainText(null, pasteContent));
            }
        });
    }

    /**
     * desc:离开程序
     *
     * @return void    返回类型
     */
    public static void ExitGame() {
        // Starts NotificationHelper's local push service before System.exit(0) ends the process.
        NotificationHelper.startLocalPushService(AppActivity.instance.getApplicationContext());
        System.exit(0);
    }

    /**
     * 显示webview用于自有cash支付
     */
    public static boolean CreateWebviewForCash(final String url, final int left, final int top, final int width, final int height) {
        isMainThreadFinished = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    // Converts size to edges: left 10, top 20, width 300 and height 400 give right
                    // 310 and bottom 420, the form that WebviewHelper takes.
                    WebviewHelper.createWebview(url, left, top, left + width, top + height);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException err) {
                    Logger.error(TAG, err);
                }
            }
        }
        // Returns true in every case, once the webview call has run on the UI thread.
        return true;
    }

    /**
     * 显示webview
     */
    public static boolean createWebview(final String url, final int left, final int top, final int right, final int bottom) {
        isMainThreadFinished = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    // Edges are passed through unchanged, unlike CreateWebviewForCash, which takes
                    // a width and height.
                    WebviewHelper.createWebview(url, left, top, right, bottom);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException err) {
                    Logger.error(TAG, err);
                }
            }
        }
        return true;
    }

    /**
     * 销毁webview
     */
    public static void destroyWebview() {
        isMainThreadFinished = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    // Same blocking handoff as createWebview: the caller continues only after the
                    // UI thread has destroyed the webview.
                    WebviewHelper.destroyWebview();
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException err) {
                    Logger.error(TAG, err);
                }
            }
        }
    }

    /**
     * 隐藏webview
     */
    public static void hideWebview(final boolean isHide) {
        isMainThreadFinished = false;
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    // Passes the flag through; the caller waits until WebviewHelper.hideWebview
                    // has run on the UI thread.
                    WebviewHelper.hideWebview(isHide);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException err) {
                    Logger.error(TAG, err);
                }
            }
        }
    }

    /**
     * desc:弹出上传图片工具
     *
     * @return void    返回类型
     */
    public static void OpenUploadPic() {
        PictureHelper.showDialog();
    }

    public static double getDeviceAvailMemory() {
        return 0;
    }

    public static void OpenGooglePlayStore() {
        String appPackageName = AppActivity.instance.getPackageName(); // getPackageName() from Context or Activity object
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        AppActivity.instance.startActivity(intent);
    }

    public static native void setKeyboardSize(int keyboardHeight, int inputBoxHeight);

    public static void setLocale(String language) {
        // The argument is mapped with LanguageUtils.mapCountryToLocale before the comparison, so
        // the stored value is in the mapped form.
        setLocale(AppActivity.instance, LanguageUtils.mapCountryToLocale(language));
    }

    public static void setLocale(Activity activity, String language) {
        /* 只有更换语言才进行更新 */
        final String oldLanguage = AppDataManager.getUserLanguage();
        // Storing the same value again is skipped; only the KEY_USER_SET_LANGUAGE preference
        // changes, and nothing here updates the running activity's resources.
        if (language.equals(oldLanguage)) {
            return;
        }

        AppDataManager.putString("KEY_USER_SET_LANGUAGE", language);
    }

    private static native void initJNI();

    private static native void releaseJNI();

    public static String getDeviceToken() {
        return CustomSDK.GetInstance().GetPushToken();
    }

    public static String getGoogleADID() {
        return CustomSDK.GetInstance().GetGoogleADID();
    }

    public static native void RefreshFirebaseToken();

    public static String Gelib_SysTimeZone() {
        return DeviceInfo.getTimeZoneId();
    }

    public static String getMacAddress() {
        // Returns the ABI name reported by DeviceInfo.
        return DeviceInfo.getAbiName();
    }

    public static int getDragPixes() {
        DisplayMetrics dm = new DisplayMetrics();
        AppActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Scales vertical dpi by 6/132: 264 dpi gives 12 pixels, and 400 dpi gives 18 after
        // truncation.
        return (int) (dm.ydpi * 6.0f / 132.0f);
    }

    public static float GetMemory() {
        float result = -1;
        try {
            int pid = android.os.Process.myPid();
            android.app.ActivityManager am = (android.app.ActivityManager) AppActivity.instance.getSystemService(Context.ACTIVITY_SERVICE);

            android.os.Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[] {pid});

            // getTotalPrivateDirty reports kilobytes, so dividing by 1024 gives megabytes, and
            // 51200 becomes 50.0. Any exception yields -1.
            result = memoryInfoArray[0].getTotalPrivateDirty();

            result /= 1024.00f;
        } catch (Exception err) {
            result = -1;
        }

        return result;
    }

    public static int HasNotch() {
        return AppActivity.hasNotch ? 1 : 0;
    }

    public static int NotchHeight() {
        // Returns 0 whenever there is no notch, whatever notchHeight holds.
        return AppActivity.hasNotch ? AppActivity.notchHeight : 0;
    }

    public static String GetValueFromPlist(final String name) {
        String strPlist = PlistReader.getValue(name);
        // A missing key comes back as the four-letter string "null" rather than a null reference,
        // so callers always get a String.
        return strPlist == null ? "null" : strPlist;
    }

    public static boolean IsChargingBattery() {
        return AppActivity.isCharging();
    }

    public static boolean IsMulInstance() {
        return DeviceInfo.isMultiInstance();
    }
}
