/*
 * Static entry points for scheduling and clearing local notifications, plus native init and
 * release hooks. Each push goes through LocalPushManager with the app name as its title and an id
 * from an in-memory counter. A push is scheduled only while the caller's enable flag is set, and
 * that flag defaults to on.
 */
package com.utils.localnotification;

import android.content.Context;

import com.hourgames.hazed.AppActivity;
import com.utils.tools.AppDataManager;

import java.util.HashMap;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

public class NotificationHelper {

	private static final String TAG = "NotificationHelper";
	private static final boolean DEBUG = false;

	private static HashMap<String, Long> localPushInfoMap;

	public static boolean GetPushEnable(String key) {
		return AppDataManager.getPreferences().getBoolean(key, true);
	}

	public static void SavePushEnable(String key, boolean enable) {
		AppDataManager.putBoolean(key, enable);
	}
	
	private static int m_pushID = 0;

	/**
	 * key only selects the enable flag and is not stored with the push; AppActivity.instance must
	 * be set here.
	 */
	public static void addLocalPush(String key, String message, long nextTime, String subMessage) {
		if (!GetPushEnable(key)) {
			return;
		}
		// The counter restarts at 1 after each reset or process start, so an id may repeat and
		// overwrite that id's stored text and time.
		int newid = ++m_pushID;

		String appName = AppActivity.instance.getString(R.string.app_name);

		LocalPushManager.getInstance().scheduleLocalPush(newid, nextTime, appName, message, subMessage, AppActivity.instance);
	}

	public static void cancelAllLocalPush() {
		if (AppActivity.instance != null) {
			stopLocalPushService(AppActivity.instance);
		}
	}

	public static void init() {
		initJNI();
	}

	public static void purge() {
		// releaseJNI runs later on the game thread rather than on the caller's thread.
		AppActivity.instance.gameThread.post(new Runnable() {
			@Override
			public void run() {
				releaseJNI();
			}
		});
	}

	public static void startLocalPushService(Context context) {
		LocalPushManager.getInstance().restoreAlarms(context);
	}

	public static void stopLocalPushService(Context context) {
		LocalPushManager.getInstance().cancelAll(context);
		m_pushID = 0;
	}

	private static native void initJNI();

	private static native void releaseJNI();
}
