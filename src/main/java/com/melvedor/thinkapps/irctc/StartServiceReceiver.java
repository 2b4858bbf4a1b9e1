package com.melvedor.thinkapps.irctc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Re-checks the tracked PNRs (Helpers.trackedPNRs, those not yet answered) and the saved ones on a
 * repeating alarm. A PNR answered with usable data goes through
 * IRCTCMelveDorManager.generatePNRDataFromResponse, which saves it, drops it from the tracked list
 * and posts the "PNR Status" notification when a saved status changed. After a reboot the alarm is
 * registered again. DestinationAlarmReceiver also switches this component on and off, so
 * registerAlarm switches it on again.
 */
public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            registerAlarm(context);
            return;
        }

        // The answers arrive after onReceive has returned, so they use the application context.
        final Context appContext = context.getApplicationContext();
        ArrayList<String> pnrs = Helpers.trackedPNRs();
        HashMap<String, String> savedPNRs = Helpers.getSavedPNRs();
        if (savedPNRs != null) {
            pnrs.addAll(savedPNRs.keySet());
        }
        for (final String pnr : pnrs) {
            IRCTCMelveDorManager.getInstance().getRawPNRStatusFromMelveDorForNumber(appContext, pnr, new IRCTCHttpResponseListener() {
                @Override
                public void successResponse(String responseString) {
                    IRCTCMelveDorManager.getInstance().generatePNRDataFromResponse(appContext, responseString, pnr);
                }

                @Override
                public void failedResponse() {
                }

                @Override
                public void failedResponse(String errorString) {
                }
            });
        }
    }

    /**
     * Sets (or replaces) the hourly check, first run one hour from now.
     */
    public static void registerAlarm(Context context) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, StartServiceReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, StartServiceReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pendingIntent);
    }
}
