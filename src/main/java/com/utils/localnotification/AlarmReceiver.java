/*
 * Turns a fired alarm broadcast into a visible notification. For the one-shot action it reads the
 * alarm id from the intent and loads the text that LocalPushManager stored under "message_<id>".
 * It builds a notification that uses the app icon and opens AppActivity when tapped, and posts it
 * under the same id. It then drops the id from the pending-alarm list so that restoreAlarms will
 * not set it again.
 */
package com.utils.localnotification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hourgames.hazed.AppActivity;

import survival.zombie.war.strategy.games.overhazed.hourgames.R;

public class AlarmReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (intent.getAction().equals("com.e_eduspace.TIMER_ACTION_REPEATING")) {        

        } else if (intent.getAction().equals("com.e_eduspace.TIMER_ACTION1")) {
         	// A missing extra gives id -1, and the lookup below then usually falls back to the
         	// default text.
         	int id = intent.getIntExtra("id", -1);
        	SharedPreferences stored = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
        	// The default has two comma-separated fields, so notifyFields[1] exists even when
        	// nothing was stored.
        	String notifyData = stored.getString("message_" + id, "XXXX,通知");
        	// stored as "title,message,subMessage"
        	String[] notifyFields = notifyData.split(",", -1);
     	    
     	    Bitmap bitmap;
     	    // Using id as the request code keeps each notification's tap intent distinct, and
     	    // FLAG_ONE_SHOT lets that intent be used only once.
     	    PendingIntent contentIntent = PendingIntent.getActivity(context, id, new Intent(context, AppActivity.class), PendingIntent.FLAG_ONE_SHOT);
     	    
     	   ApplicationInfo appInfo = null;
     	    try {
     	        appInfo = context.getPackageManager().getApplicationInfo(
     	                context.getPackageName(), PackageManager.GET_META_DATA);
     	    } catch (PackageManager.NameNotFoundException e) {
     	    }
     	    int iconResId = 0;

     	    if (appInfo != null) {
     	        iconResId = appInfo.icon;
     	    }

     	    // Falls back to the bundled drawable when the package lookup failed or the application
     	    // has no icon set.
     	    if (iconResId == 0) {
     	        iconResId = R.drawable.icon;
     	    }

     	   bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
     	   Notification.Builder mBuilder;
     	       mBuilder = new Notification.Builder(context);
 			mBuilder.setSmallIcon(iconResId).setLargeIcon(bitmap).setTicker(notifyFields[0]).setContentTitle(notifyFields[0])
             .setContentText(notifyFields[1]).setContentIntent(contentIntent);
	           mBuilder.setDefaults(Notification.DEFAULT_SOUND);
	           mBuilder.setAutoCancel(true);
	           
	       	   NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	       	   manager.notify(id, mBuilder.build());
           
    	   bitmap.recycle();
    	   
    	   // Only the time record is removed here and the message_<id> text stays in preferences,
    	   // so a later restore skips this id.
    	   LocalPushManager.getInstance().removeAlarmRecord(id, context);
        }
	}
}
