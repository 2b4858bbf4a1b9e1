/*
 * Wakeful broadcast receiver that plays the alarm sound and schedules an immediate wake-up
 * broadcast to itself, which it forwards to GeofenceTransitionIntentService while holding a wake
 * lock. setAlarm starts the ringtone, stores it on the application and enables
 * StartServiceReceiver. cancelAlarm stops the sound, clears the app's notifications and disables
 * that receiver. Its state is kept in instance fields, so a different instance calling cancelAlarm
 * relies on the ringtone stored on the application.
 */
package com.melvedor.thinkapps.irctc.DestinationAlarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.melvedor.thinkapps.irctc.GeofenceTransitionIntentService;
import com.melvedor.thinkapps.irctc.IRCTCApplication;
import com.melvedor.thinkapps.irctc.StartServiceReceiver;

import java.util.Calendar;

public class DestinationAlarmReceiver extends WakefulBroadcastReceiver {
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private Ringtone ringtone;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Redirects the received intent to the service; startWakefulService keeps a wake lock
        // until the service completes the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GeofenceTransitionIntentService.class.getName());

        intent.setComponent(comp);
        if (intent.hasExtra("message")) {
            String message = intent.getStringExtra("message");
            intent.putExtra("message", message);
        }

        startWakefulService(context, intent);

    }

    public void setAlarm(Context context, String message) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmBroadcastIntent = new Intent(context, DestinationAlarmReceiver.class);
        alarmBroadcastIntent.putExtra("message", message);
        // Request code 0 with FLAG_UPDATE_CURRENT, so a later setAlarm updates the message of one
        // pending broadcast.
        alarmIntent = PendingIntent.getBroadcast(context, 0, alarmBroadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Current time, so the broadcast fires at once.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Falls back to the notification sound when no default alarm sound exists.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (notification == null) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        ringtone = RingtoneManager.getRingtone(context, notification);
        if (ringtone != null) {
            ringtone.play();
            IRCTCApplication irctcApplication = (IRCTCApplication) context.getApplicationContext();
            irctcApplication.setRingtone(ringtone);
        }

        // RTC_WAKEUP wakes the device to deliver the broadcast.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);

        // Enable StartServiceReceiver while the alarm is set.
        ComponentName receiver = new ComponentName(context, StartServiceReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        // If the alarm has been set, cancel it.
        if (alarmMgr != null) {
            // Only an instance that ran setAlarm has a pending intent to cancel.
            alarmMgr.cancel(alarmIntent);
        }
        // Prefers this instance's ringtone, otherwise the one stored on the application.
        if (ringtone != null)
            ringtone.stop();
        else {
            IRCTCApplication irctcApplication = (IRCTCApplication) context.getApplicationContext();
            Ringtone localRingtone = irctcApplication.getmRingtone();
            if (localRingtone != null)
                localRingtone.stop();

        }
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyMgr != null) {
            // Clears every notification this app has posted.
            notifyMgr.cancelAll();
        }
        ComponentName receiver = new ComponentName(context, StartServiceReceiver.class);
        PackageManager pm = context.getPackageManager();
        // Turns StartServiceReceiver off again, undoing what setAlarm enabled.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
