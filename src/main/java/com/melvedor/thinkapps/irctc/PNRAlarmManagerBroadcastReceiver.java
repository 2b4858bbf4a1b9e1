/*
 * Schedules two wall-clock alarms that broadcast back to this receiver, and handles them.
 * setPNRAlarm registers start and end alarms that carry a title and a notification flag, and
 * CancelAlarm removes both by rebuilding matching PendingIntents. onReceive holds a partial wake
 * lock while it builds a fixed message with the title appended, and posts a notification that
 * opens LogoActivity only when the flag is set.
 */
package com.melvedor.thinkapps.irctc;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class PNRAlarmManagerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the notification is built, and is
        // released at the end of onReceive.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PNR status has changed!");
        wakeLock.acquire();

        // A title of "PNR confirmed" gives the fixed sentence, a space, a newline and "PNR
        // confirmed"; without a title the second line is empty.
        String message = String.format("%s \n%s",
                "You can now also order food from the app! Have a safe trip!",
                intent.hasExtra("title") ? intent.getStringExtra("title") : "");

        // Defaults to false, so a broadcast without this extra shows nothing.
        boolean enableNotification = intent.getBooleanExtra("enableNotification", false);
        if (enableNotification) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            Intent mainActivity = new Intent(context, LogoActivity.class);
            // The back stack comes from LogoActivity's declared parents, so pressing back after
            // tapping the notification follows that hierarchy.
            stackBuilder.addNextIntentWithParentStack(mainActivity);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle("Indian Railway PNR & IRCTC info");
            bigTextStyle.bigText(message);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder
                    .setContentTitle("Indian Railway PNR & IRCTC info")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.ic_notifications_white_24dp)
                    .setContentIntent(pendingIntent)
                    .setStyle(bigTextStyle);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 10 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(10, notificationBuilder.build());
        }
        wakeLock.release();
    }

    /**
     * PendingIntent matching ignores extras, so a bare intent for this receiver with the same
     * request codes finds both scheduled alarms.
     */
    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, PNRAlarmManagerBroadcastReceiver.class);
        // Request codes 0 and 1 match the start-time and end-time alarms from setPNRAlarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        alarmManager.cancel(PendingIntent.getBroadcast(context, 1, intent, 0));
    }

    /**
     * Both times are wall-clock milliseconds for RTC_WAKEUP. Request codes 0 and 1 keep the two
     * PendingIntents distinct, since extras do not tell them apart. Calling this again replaces
     * both alarms and their text.
     */
    public void setPNRAlarm(Context context, long startTime, long endTime, String title, boolean enableNotification) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent startTimeIntent = new Intent(context, PNRAlarmManagerBroadcastReceiver.class);
        startTimeIntent.putExtra("title", title);
        startTimeIntent.putExtra("enableNotification", enableNotification);
        PendingIntent startTimeAlarmIntent = PendingIntent.getBroadcast(context, 0, startTimeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent endTimeIntent = new Intent(context, PNRAlarmManagerBroadcastReceiver.class);
        endTimeIntent.putExtra("title", title);
        endTimeIntent.putExtra("enableNotification", enableNotification);
        PendingIntent endAlarmIntent = PendingIntent.getBroadcast(context, 1, endTimeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 19 on, set() is inexact and the system may defer delivery; a time already in
        // the past fires right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, startTimeAlarmIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, endTime, endAlarmIntent);
    }
}
