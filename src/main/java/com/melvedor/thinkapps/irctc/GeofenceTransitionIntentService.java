package com.melvedor.thinkapps.irctc;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.DestinationAlarm.DestinationAlarmActivity;
import com.melvedor.thinkapps.irctc.DestinationAlarm.DestinationAlarmReceiver;
import com.melvedor.thinkapps.irctc.DestinationAlarm.GeofenceErrorMessages;
import com.melvedor.thinkapps.irctc.DestinationAlarm.Geotification;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import java.util.ArrayList;

/**
 * Handles the two intents of a destination alarm. A geofence event (from the PendingIntent
 * DestinationAlarmActivity registers): on entering a fence whose saved alarm is on, the alarm
 * starts ringing through DestinationAlarmReceiver.setAlarm with the fence's message. The alarm
 * broadcast that DestinationAlarmReceiver forwards (extra "message"): posts the notification
 * whose tap opens DestinationAlarmActivity with "isAlarm", which stops the alarm.
 */
public class GeofenceTransitionIntentService extends IntentService {

    private static final String TAG = "GeofenceTransitionsIS";

    private static final int NOTIFICATION_ID = 20;

    public GeofenceTransitionIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("message")) {
            sendNotification(intent.getStringExtra("message"));
            DestinationAlarmReceiver.completeWakefulIntent(intent);
            return;
        }

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent == null) {
            return;
        }
        if (geofencingEvent.hasError()) {
            Log.e(TAG, GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode()));
            return;
        }

        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                // The request id is the alarm's message ("You're only N km away from X !").
                String message = geofence.getRequestId();
                if (isAlarmOn(message)) {
                    new DestinationAlarmReceiver().setAlarm(this, message);
                    break;
                }
            }
        }
    }

    /**
     * Fences stay registered when a fired alarm's notification switches every alarm off, so only a
     * saved alarm that is still on may ring.
     */
    private boolean isAlarmOn(String note) {
        String jsonFavArray = StorageHelper.getStringObject("irctc_saved_destination_alarm");
        if (jsonFavArray.isEmpty()) {
            return false;
        }
        ArrayList<Geotification> geotifications = new Gson().fromJson(jsonFavArray, new TypeToken<ArrayList<Geotification>>() {
        }.getType());
        for (Geotification geotification : geotifications) {
            if (geotification.isAlarmon() && geotification.getNote() != null && geotification.getNote().equals(note)) {
                return true;
            }
        }
        return false;
    }

    private void sendNotification(String message) {
        Intent alarmIntent = new Intent(this, DestinationAlarmActivity.class);
        alarmIntent.putExtra("isAlarm", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(alarmIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("Destination Alarm")
                .setContentText(message)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notifications_white_24dp)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("Destination Alarm").bigText(message));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
