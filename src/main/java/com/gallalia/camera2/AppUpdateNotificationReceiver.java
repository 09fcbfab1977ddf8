/*
 * Tells the user the app was updated, in two broadcasts. The package-replaced broadcast schedules
 * a one-shot alarm two seconds later that broadcasts SHOW_UPDATE_NOTIFICATION_ACTION, and that
 * second broadcast posts a notification that opens MainActivity. setAlarm and deleteAlarm build
 * the same intent with the same request code, so deleteUpdateNotification can cancel the alarm
 * before it fires. Any other action is only logged.
 */
package com.gallalia.camera2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import com.torsato.shared.util.Log;

public class AppUpdateNotificationReceiver extends BroadcastReceiver {
	/**
	 * Milliseconds per second, so MINUTES is 60000.
	 */
	public static final int SECONDS = 1000;
	public static final int MINUTES = 60 * SECONDS;
    public static final String SHOW_UPDATE_NOTIFICATION_ACTION = "com.gallalia.camera2.SHOW_UPDATE_MESSAGE";
        
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early on null input instead of failing inside the system callback.
        if (intent == null || context == null) {
        	return;
        }
        
        Log.logw("Intent: " + intent.getAction() + "received");        
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            //We received a package updated but that could have been our package being installed, so we launch an alarm that will remind the user this update was succesfull
        	setAlarm(context, SHOW_UPDATE_NOTIFICATION_ACTION, 2 * SECONDS);
        }
        else if (SHOW_UPDATE_NOTIFICATION_ACTION.equals(intent.getAction())) {
         	// Reached when the alarm set by setAlarm fires.
         	showUpdateMessage(context);
         } else {
         	Log.logw("Cant't handle the message " + intent.getAction());
        }
    }
        
    private static void setAlarm(Context context, String intentMessage, long elapsedMilis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(intentMessage);
        // Request code 0 together with an intent matched by its action identifies this
        // PendingIntent, and deleteAlarm depends on rebuilding exactly this pair.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        // RTC is wall-clock time and does not wake the device. With 2 * SECONDS, the broadcast is
        // due 2000 ms after the current time.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + elapsedMilis, pendingIntent);
    }
         
    private static void showUpdateMessage(Context context) {
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	//Create the intent that will be generate when clicking on the notification
    	Intent notificationIntent = new Intent(context, MainActivity.class);
    	
    	Notification.Builder builder = new Notification.Builder(context);
    	String contentTitle = getAppTitle(context);
    	// Tapping the notification launches MainActivity, and setAutoCancel removes the
    	// notification on that tap.
    	builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, 0))
    		.setSmallIcon(R.drawable.ic_notification_small)
    		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification))
    		.setWhen(System.currentTimeMillis())
    		.setTicker(context.getResources().getString(R.string.text_app_updated).replace("{app_name}", contentTitle))
    		.setContentTitle(contentTitle) 
    		.setContentText(context.getResources().getString(R.string.text_app_update_message))
    		.setAutoCancel(true); 
    		
    	Notification notification = builder.getNotification();
 
    	// Uses the fixed id 1, so a newer update notification replaces one still showing.
    	notificationManager.notify(1, notification);
   }

   private static String getAppTitle(Context context) {
	   ComponentName comp = new ComponentName(context, MainActivity.class);
	   PackageManager pm = context.getPackageManager();
	   
	   // The app_name string is the fallback returned when the activity lookup below throws.
	   String contentTitle = context.getResources().getString(R.string.app_name);
	   try {
		   // Prefers the label declared for MainActivity, which may differ from app_name.
		   contentTitle = pm.getActivityInfo(comp, 0).loadLabel(pm).toString();
	   } catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
	   }
	   
	   return contentTitle;
   }

   public static void deleteUpdateNotification(Context context) {
	   deleteAlarm(context, SHOW_UPDATE_NOTIFICATION_ACTION);
   }
   /**
    * AlarmManager.cancel does nothing if no equal PendingIntent is pending.
    */
   private static void deleteAlarm(Context context, String intentMessage) {
	   AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	   Intent i = new Intent(intentMessage);
	   PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
	   am.cancel(pendingIntent);
   }   
}
