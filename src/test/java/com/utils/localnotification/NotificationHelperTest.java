/*
 * Drives local notifications end to end under Robolectric. Adding a push records it in the
 * LocalNotification preferences and schedules an alarm, and a disabled push type is skipped.
 * Cancelling clears both the record and the alarm. The alarm receiver shows the stored
 * notification and drops its time entry.
 */
package com.utils.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.hourgames.hazed.AppActivity;
import com.utils.tools.AppDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void localPushIsRecordedScheduledShownAndCancelled() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppDataManager.initLanguageSetting();
        // Starting from an empty store means the first push gets id 1 and timeList holds only that
        // entry.
        NotificationHelper.cancelAllLocalPush();
        SharedPreferences records = activity.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
        long at = System.currentTimeMillis() + 60000;
        NotificationHelper.addLocalPush("daily", "Energy full", at, "Come back");
        // With quest disabled, the next add leaves no record, so timeList below has the daily
        // entry alone.
        NotificationHelper.SavePushEnable("quest", false);
        NotificationHelper.addLocalPush("quest", "Quest done", at, "-");

        // one record per push: "title,message,subMessage", and its time as "id_time"
        assertEquals("Survival Game,Energy full,Come back", records.getString("message_1", null));
        assertEquals("1_" + at, records.getString("timeList", null));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm is set for the exact time passed to addLocalPush.
        assertEquals(at, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        // A type whose flag was never set stays enabled.
        assertTrue(NotificationHelper.GetPushEnable("daily"));
        assertFalse(NotificationHelper.GetPushEnable("quest"));

        NotificationHelper.cancelAllLocalPush();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNull(records.getString("message_1", null));
        // After cancelling, numbering starts again, so this push reuses message_1.
        NotificationHelper.addLocalPush("daily", "Again", at, "x");
        assertEquals("Survival Game,Again,x", records.getString("message_1", null));

        // The intent carries id 1, which selects the record shown as notification 1.
        new AlarmReceiver().onReceive(activity, new Intent("com.e_eduspace.TIMER_ACTION1").putExtra("id", 1));
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Survival Game", shadowOf(shown).getContentTitle());
        assertEquals("Again", shadowOf(shown).getContentText());
        // Showing the push removes its time entry, leaving an empty list.
        assertEquals("", records.getString("timeList", null));
    }
}
