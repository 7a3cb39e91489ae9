/*
 * Schedules, cancels and restores one-shot wall-clock alarms whose broadcasts AlarmReceiver turns
 * into notifications. The "LocalNotification" preferences hold each alarm's text under
 * "message_<id>" and one "timeList" string that maps ids to trigger times. Every change reads that
 * list into a fresh map, edits it and writes the whole list back. Alarms are matched by action
 * plus the id used as request code, which is why each method rebuilds the same intent.
 */
package com.utils.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalPushManager {
	String timeListKey = "timeList";
	String managerTag = "LocalNotificationManager";

	private static LocalPushManager instance = null;

	/**
	 * Lazily creates the shared instance; it holds only two key strings, so all alarm state lives
	 * in preferences.
	 */
	public static LocalPushManager getInstance() {
		if (instance == null)
			instance = new LocalPushManager();
		return instance;
	}

	/**
	 * Cancels the alarm for notifyId and drops its time record. With hasId true it also deletes
	 * the stored text; restoreAlarms passes false because it reschedules with that same text.
	 */
	public void cancelAlarm(int notifyId, Context context, boolean hasId) {
		AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction("com.e_eduspace.TIMER_ACTION1");

		intent.putExtra("id", notifyId);

		if (hasId == true) {
			SharedPreferences store = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = store.edit();
			String key = "message_" + notifyId;
			edit.remove(key);
			edit.commit();
		}

		// Extras are not part of intent matching, so this PendingIntent matches the scheduled one
		// by action and request code alone.
		PendingIntent pi = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
		amgr.cancel(pi);

		this.removeAlarmRecord(notifyId, context);
	}
	
	public void cancelAll(Context context) {
		Map<Integer, String> timeDef = getAlarmTimes(context);

		// Iterates a map read once up front; cancelAlarm rewrites the stored list on each pass but
		// never this map.
		Iterator<Map.Entry<Integer, String>> iterator = timeDef.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<Integer, String> entry = iterator.next();
			int key = entry.getKey();
			cancelAlarm(key, context, true);
		}
	}
	
	public void scheduleLocalPush(int notifyId, long dateTime, String notifyTitle, String message, String subMessage, Context context) {
		AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent();
		intent.setAction("com.e_eduspace.TIMER_ACTION1");
		intent.putExtra("id", notifyId);

		SharedPreferences store = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = store.edit();
		String key = "message_" + notifyId;
		// The text is saved before the alarm is set so that the receiver can find it when the
		// alarm fires.
		edit.putString(key, String.format("%s,%s,%s", notifyTitle, message, subMessage));
		edit.commit();

		PendingIntent pi = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
		// RTC_WAKEUP reads dateTime as wall-clock milliseconds since the epoch and wakes the
		// device when it fires.
		amgr.set(AlarmManager.RTC_WAKEUP, dateTime, pi);

		this.recordAlarm(notifyId, dateTime, context);
	}

	/**
	 * Sets the alarm again without writing any text, so the receiver shows whatever
	 * scheduleLocalPush saved earlier.
	 */
	public void rescheduleAlarm(int notifyId, long dateTime, Context context) {
		AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction("com.e_eduspace.TIMER_ACTION1");
		intent.putExtra("id", notifyId);
		PendingIntent pi = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
		amgr.set(AlarmManager.RTC_WAKEUP, dateTime, pi);

		this.recordAlarm(notifyId, dateTime, context);
	}

	public void recordAlarm(int notifyId, long dateTime, Context context) {
		Map<Integer, String> timeDef = getAlarmTimes(context);
		// A duplicate id replaces its earlier time.
		timeDef.put(notifyId, "" + dateTime);
		saveAlarmTimes(timeDef, context);
	}

	public Map<Integer, String> getAlarmTimes(Context context) {
		Map<Integer, String> timeDef = new HashMap<Integer, String>();
		SharedPreferences store = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
		String notifyData = "";

		if (store.contains(timeListKey)) {
			notifyData = store.getString(timeListKey, "");
		}

		// stored as "id_time,id_time,..."
		if (notifyData.length() > 0) {
			// Example: "3_1000,5_2000" gives {3: "1000", 5: "2000"}; an item without exactly one
			// underscore is skipped, and a non-numeric id throws NumberFormatException.
			String[] notifyArray = notifyData.split(",");
			for (int i = 0; i < notifyArray.length; i++) {
				String[] notifyItem = notifyArray[i].split("_");

				if (notifyItem.length == 2) {
					int id = Integer.parseInt(notifyItem[0]);
					String dateTime = notifyItem[1];
					timeDef.put(id, dateTime);
				}
			}
		}
		return timeDef;
	}

	public void removeAlarmRecord(int id, Context context) {
		Map<Integer, String> timeDef = getAlarmTimes(context);

		if (timeDef.containsKey(id)) {
			timeDef.remove(id);
		}

		saveAlarmTimes(timeDef, context);
	}

	public void saveAlarmTimes(Map<Integer, String> timeDef, Context context) {
		SharedPreferences store = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = store.edit();

		Iterator<Map.Entry<Integer, String>> iterator = timeDef.entrySet().iterator();
		int count = 0;
		StringBuilder notifyData = new StringBuilder();

		while (iterator.hasNext()) {
			Map.Entry<Integer, String> entry = iterator.next();
			int key = entry.getKey();
			String dateTime = entry.getValue();

			if (count > 0) {
				// HashMap order is unspecified, so entries may be written in any order. An empty
				// map writes an empty string, which getAlarmTimes reads as no alarms.
				notifyData.append(String.format(",%d_%s", key, dateTime));
			} else {
				notifyData.append(String.format("%d_%s", key, dateTime));
			}

			count++;
		}

		edit.putString(timeListKey, notifyData.toString());

		edit.commit();
	}
	
	public void restoreAlarms(Context context) {
		Map<Integer, String> timeDef = getAlarmTimes(context);
		Iterator<Map.Entry<Integer, String>> iterator = timeDef.entrySet().iterator();
		long curTime = System.currentTimeMillis();
		ArrayList<Integer> keyList = new ArrayList<Integer>();

		while (iterator.hasNext()) {
			Map.Entry<Integer, String> entry = iterator.next();
			int key = entry.getKey();
			String dateStr = entry.getValue();
			long dateTime = Long.parseLong(dateStr);

			// cancelAlarm deletes the record from storage and rescheduleAlarm writes it back,
			// while expired ids stay deleted. Trace: {1: past, 2: future} leaves only id 2 stored.
			cancelAlarm(key, context, false);

			// expired alarms are dropped, the rest are set again
			if (dateTime < curTime) {
				keyList.add(key);
			} else {
				rescheduleAlarm(key, dateTime, context);
			}
		}

		// Removing expired ids from the local map before saving keeps this final write from
		// putting them back.
		if (keyList.size() > 0) {
			for (int i = 0; i < keyList.size(); i++) {
				timeDef.remove(keyList.get(i));
			}
			saveAlarmTimes(timeDef, context);
		}
	}
}
