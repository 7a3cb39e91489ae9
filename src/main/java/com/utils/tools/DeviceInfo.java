/*
 * Gathers device, locale, app-package and storage-path facts into one static instance and hands
 * them out through static getters. init() builds that instance from AppActivity.instance, and its
 * constructor runs the loaders once. init() then sets the static isMultiInstance and isEmulator
 * flags. Screen size arrives later through updateScreenSize, and only the first report fixes the
 * scale factors against the 750×1334 design size. Most getters read the instance directly, so they
 * need init() to have run and release() not to have followed since; getScreenWidth,
 * getScreenHeight, getDeviceId and the two flag getters do not.
 */
package com.utils.tools;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.hourgames.GameApplication;
import com.hourgames.hazed.AppActivity;
import com.hourgames.hazed.PlistReader;
import com.lahm.library.f;
import com.utils.network.NetTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

public class DeviceInfo {
	/**
	 * Reference layout size that the scale factors divide by; a 1080×1920 screen gives scaleX =
	 * 1080/750 = 1.44 and scaleY = 1920/1334 ≈ 1.439.
	 */
	public static float designWidth = 750f;
	public static float designHeight = 1334f;

	/**
	 * Written on every setScreenSize call, before the first-size guard, so it follows the latest
	 * reported height even when screenHeight stays fixed.
	 */
	public static float rawScreenHeight = 1f;

	/**
	 * Static rather than per-instance: it survives release(). It stays "" when PlistReader
	 * disables the lookup, when permission is missing or when the read fails.
	 */
	private static String deviceId = "";
	private static DeviceInfo instance;
	private static boolean isEmulator = false;
	private static boolean isMultiInstance = false;
	/**
	 * Zero until the first setScreenSize call, and setScreenSize uses that zero as its "not yet
	 * set" marker.
	 */
	private int screenWidth;
	private int screenHeight;
	private ActivityManager  activityManager = null;
	private ConnectivityManager connectivityManager = null;

	private String osVersion = "";
	private String deviceName = "";
	private String abiName = "";
	private String deviceHash = "";
	private String androidId = "";

	private float scaleY = 1.0f;
	private float scaleX = 1.0f;

	private String systemLanguage = null;
	private String countryCode = null;
	private String timeZoneId = null;
	private String packageName = "";
	private String versionName = "";
	private int versionCode = 0;
	private String appName = "";
	private String documentsPath = null;
	private String originalDataPath = null;
	private String filesPath = null;
	private String cachePath = null;

	/**
	 * The services come from the passed activity, but every loader reads AppActivity.instance, so
	 * that must already be set.
	 */
	public DeviceInfo(Activity activity) {
		activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		collectInfo();
	}

	/**
	 * Called only from the constructor; apart from the screen fields, nothing in this class fills
	 * these fields again afterwards.
	 */
	private void collectInfo() {
		loadDeviceInfo();
		loadMemoryInfo();
		loadLocaleInfo();
		loadAppInfo();
		initDirectories();
	}

	private void loadAppInfo() {
		appName = AppActivity.instance.getString(R.string.app_name);
		packageName = AppActivity.instance.getPackageName();
		PackageManager pm = AppActivity.instance.getPackageManager();
		try {
			// If the package lookup throws NameNotFoundException, versionName stays "" and
			// versionCode stays 0.
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("DeviceInfo", e);
		}
	}

	private void loadDeviceInfo() {
		// Produces text such as "13_SDK_33" for release 13 at API level 33.
		osVersion = String.format("%s_SDK_%d", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
		// Brand, model and product joined by underscores, for example "brand_model_product".
		deviceName = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);

		readCpuMaxFreq();

		androidId = Settings.Secure.getString(AppActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
		// MD5 of the Android ID followed by Build.SERIAL; a null androidId enters the hash as the
		// text "null" through string concatenation.
		deviceHash = NetTools.md5Encode(androidId + Build.SERIAL);

		// When PlistReader reports device ids as disabled, the IMEI read is skipped, and so is any
		// permission prompt.
		if (!PlistReader.isDeviceIdDisabled()) {
			loadDeviceId();
		}
	}

	private void setScreenSize(int width, int height) {

		rawScreenHeight = height;

		// Only the first reported size is kept
		if (screenWidth == 0) {
			screenWidth = width;
			screenHeight = height;
			scaleX = width / designWidth;
			scaleY = height / designHeight;
		}
	}

	public static float getScaleX() {
		return instance.scaleX;
	}

	public static float getScaleY() {
		return instance.scaleY;
	}

	/**
	 * Runs cat on the cpu0 maximum-frequency file, collects its output in 24-byte chunks and
	 * parses the trimmed text as a long. An IOException or a parse failure yields 0.
	 */
	private long readCpuMaxFreq() {
		String m_MaxFreq = "";
		try {
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			  InputStream in = process.getInputStream();
			  byte[] buffer = new byte[24];
			  while(in.read(buffer) != -1){
				m_MaxFreq = m_MaxFreq + new String(buffer);
			  }
			in.close();
		} catch (IOException ex) {
				Logger.error("DeviceInfo", ex);
				m_MaxFreq = "";
		}
		if (m_MaxFreq.equals("")) {
			return 0;
		} else {
			try {
				return Long.valueOf(m_MaxFreq.trim());
				} catch (Exception e) {
					Logger.error("DeviceInfo", e);
			}
		}
		return 0;

		}

	/**
	 * Reads only the first line of /proc/meminfo, such as "MemTotal:  3891234 kB", and returns the
	 * number before " kB", here 3891234. An IOException gives 0. The line must contain " kB", or
	 * an unchecked exception escapes to the caller.
	 */
	private long readTotalMemory() {
		long mTotal = 0;
		String path = "/proc/meminfo";
		String content = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path), 2048);
			content = br.readLine();
			content = content.substring(content.indexOf(":") + 1).trim();
			content = content.substring(0,content.indexOf(" kB"));
			mTotal = Long.valueOf(content);
			br.close();
		} catch (IOException e)
		{
			Logger.error("DeviceInfo", e);
		}
		return mTotal;
	}

	private void loadMemoryInfo() {
		readTotalMemory();
		activityManager.getMemoryClass();
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

		activityManager.getMemoryInfo(memoryInfo);
	}

	/**
	 * Both app folders sit under the internal files directory, as filesDir + "/Documents" and
	 * filesDir + "/AppOriginalData". All four folders are created if missing; existing ones are
	 * left as they are.
	 */
	private void initDirectories() {

		Environment.getExternalStorageDirectory();
		filesPath = AppActivity.instance.getFilesDir().getAbsolutePath();
		cachePath = AppActivity.instance.getCacheDir().getAbsolutePath();
		String original = filesPath + "/AppOriginalData";
		String document = filesPath + "/Documents";
		originalDataPath = original;
		documentsPath = document;

		createDirectory(original);
		createDirectory(document);
		createDirectory(filesPath);
		createDirectory(cachePath);

	}

	/**
	 * The language comes from AppDataManager. Country and time zone are the JVM defaults at init
	 * time, for example "US" and "America/New_York".
	 */
	private void loadLocaleInfo() {
		systemLanguage = AppDataManager.getSystemLanguage();
		countryCode = Locale.getDefault().getCountry();
		timeZoneId = TimeZone.getDefault().getID();
	}

	/**
	 * Replaces any earlier instance, so the screen size and scale go back to zero and 1.0 until
	 * updateScreenSize runs again.
	 */
	public static void init() {
		instance = new DeviceInfo(AppActivity.instance);
		isMultiInstance = f.b().a(AppActivity.instance.getPackageName(), null);
		isEmulator = com.lahm.library.c_2.a(GameApplication.instance.getApplicationContext(), null);
	}

	/**
	 * Afterwards most getters throw NullPointerException until init() runs again. deviceId,
	 * isEmulator and isMultiInstance keep their values.
	 */
	public static void release() {
		if (instance != null) {
			instance.activityManager = null;
		instance = null;
		}
	}

	/**
	 * Reads the IMEI only if READ_PHONE_STATE is already granted. If it is not granted, or the
	 * read throws, it asks for the permission on the UI thread and stores "" for now. Being public
	 * and static, it can run again later and overwrite deviceId.
	 */
	public static void loadDeviceId() {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) AppActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);

			if (ContextCompat.checkSelfPermission(AppActivity.instance, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
				try {
					imei = tm.getDeviceId();
				} catch (Exception e) {
					AppActivity.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppActivity.instance.requestPermission(Manifest.permission.READ_PHONE_STATE);
						}
					});
				}
			else {
				AppActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppActivity.instance.requestPermission(Manifest.permission.READ_PHONE_STATE);
					}
				});
			}

			// Together with the "" default, this keeps deviceId from ever being null.
			if (imei == null)
				imei = "";

		} catch (Exception e) {
			System.out.print(e.toString());
		}
		deviceId = imei;
	}

	public static boolean isRootedDevice() {
		return isEmulator;
	}

	public static boolean isMultiInstance() {
		return isMultiInstance;
	}

	/**
	 * mkdirs also creates missing parent folders; only a thrown exception, such as a
	 * SecurityException, gets logged.
	 */
	private void createDirectory(String path)
	{
		try {
			File file = new File(path);
			file.mkdirs();
		} catch (Exception ex) {
			Logger.error("DeviceInfo", ex);
		}
	}


	/**
	 * Throws NullPointerException if init() has not run or release() has cleared the instance.
	 */
	public static void updateScreenSize(int width, int height) {
		instance.setScreenSize(width, height);
	}

	public static ConnectivityManager getConnectivityManager() {
		return instance.connectivityManager;
	}

	public static String getOriginalDataPath() {
		return instance.originalDataPath;
	}

	/**
	 * Unlike most getters, returns 0 instead of throwing when there is no instance. It also
	 * returns 0 before the first updateScreenSize call.
	 */
	public static int getScreenWidth() {
		if (instance != null)
		return instance.screenWidth;

      return 0;
	}

	public static int getScreenHeight() {
		if (instance != null) {
		return instance.screenHeight;
		}

      return 0;

	}

	public static String getAppName() {
		return instance.appName;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getAndroidId() {
		return instance.androidId;
	}

	public static String getDeviceHash() {
		return instance.deviceHash;
	}

	public static String getCountryCode() {
		return instance.countryCode;
	}

	public static String getPackageName() {
		return instance.packageName;
	}

	public static String getVersionName() {
		return instance.versionName;
	}

	public static int getVersionCode() {
		return instance.versionCode;
	}

	public static String getTimeZoneId() {
		return instance.timeZoneId;
	}

	/**
	 * Returns the system language that loadLocaleInfo took from AppDataManager.
	 */
	public static String getChannel() {
		return instance.systemLanguage;
	}

	public static String getOsVersion() {
		return instance.osVersion;
	}

	public static String getDeviceName() {
		return instance.deviceName;
	}

	public static String getAbiName() {
		return instance.abiName;
	}

	public static String getDocumentsPath() {
		return instance.documentsPath;
	}
}
