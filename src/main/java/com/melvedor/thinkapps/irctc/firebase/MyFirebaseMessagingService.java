/*
 * Handles incoming Firebase messages. Each message increments a stored notification id. A message
 * whose data has both a title and a message posts an expandable notification that opens a detail
 * page when the data carries a url, and the launcher badge count rises by one. Every message,
 * shown or not, then runs a database transaction that adds one to today's push count. The url and
 * notification_id fields carry state from onMessageReceived into createNotificationWithLongText,
 * so they must be set before that method runs.
 */
package com.melvedor.thinkapps.irctc.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvedor.thinkapps.irctc.IRCTCNotifDetailViewActivity;
import com.melvedor.thinkapps.irctc.LogoActivity;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.models.Push;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Shows a notification for incoming data messages and counts the received pushes per day in the database
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Loaded from storage for each message and used both as the notification id and as the
     * PendingIntent request code.
     */
    private int notification_id = 0;
    /**
     * The url of the message being handled; empty when it has none.
     */
    private String url = "";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A stored -1 restarts the sequence at 0; any other value is incremented, for example 5
        // becomes 6.
        notification_id = StorageHelper.getIntObject("notification_id", 0);
        if (notification_id == -1) {
            notification_id = 0;
        } else {
            notification_id++;
        }
        // Saved before the notification is built, so the next message starts from this value.
        StorageHelper.setIntObject("notification_id", notification_id);
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            // Reset for each data message because the field outlives a single call; without it a
            // url from an earlier message could carry over.
            url = "";
            if (remoteMessage.getData().containsKey("url")) {
                url = remoteMessage.getData().get("url");
            }
            // A message missing either key shows nothing but is still counted below.
            if (remoteMessage.getData().containsKey("title") && remoteMessage.getData().containsKey("message")) {
                createNotificationWithLongText(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
            }
        }
        // Runs for every message, including ones with empty data.
        getPushCounters();
    }

    /**
     * Method for displaying notification with long content; on tap opens IRCTCNotifDetailViewActivity
     * with the url, or LogoActivity when there is no url
     *
     * @param title notification title
     * @param message notification text
     */
    private void createNotificationWithLongText(String title, String message) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent resultIntent;
        // Without a url the tap opens LogoActivity with no extras.
        if (url == null || url.isEmpty()) {
            resultIntent = new Intent(this, LogoActivity.class);
        } else {
            resultIntent = new Intent(this, IRCTCNotifDetailViewActivity.class);
            resultIntent.putExtra("title", title);
            resultIntent.putExtra("url", url);
        }
        // The parent stack means that pressing Back from the opened activity goes to its declared
        // parent activities instead of leaving the app.
        stackBuilder.addNextIntentWithParentStack(resultIntent);

        // The notification id as request code keeps each notification's page apart.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notification_id, PendingIntent.FLAG_UPDATE_CURRENT);
        // The big-text style shows the whole message when the notification is expanded; the
        // collapsed view shows the content text.
        NotificationCompat.BigTextStyle longStyle = new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(resultPendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notifications_white_24dp)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setStyle(longStyle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id grows with each message, a new notification adds to earlier ones instead
        // of replacing them.
        notificationManager.notify(notification_id, notification.build());
        // Rises by one for each notification posted here; nothing in this class lowers it.
        int badgeCount = StorageHelper.getIntObject("badge_count", 0) + 1;
        StorageHelper.setIntObject("badge_count", badgeCount);
        ShortcutBadger.with(getApplicationContext()).count(badgeCount);

    }

    /**
     * Transaction on "push_list" that finds today's entry by its "date" field and adds 1 to its
     * "count". When no entry matches today, a new Push with count 1 for this push is added to the
     * list that the transaction writes. A null list is returned unchanged.
     */
    private void getPushCounters() {

        final DatabaseReference push_ref = FirebaseDatabase.getInstance().getReference().child("push_list");

        push_ref.runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Each child of push_list is read as a map of fields. When the node is empty, or
                // no local copy exists yet, the data is returned unchanged, so no entry is
                // created.
                HashMap<String, HashMap> pushMap = (HashMap<String, HashMap>) mutableData.getValue();
                if (pushMap == null) {
                    return Transaction.success(mutableData);
                }

                // Today's date as an eight-digit year-month-day string in the device's time zone,
                // the same format compared against each entry's "date" field.
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String push_index = "";
                // The break leaves only the inner loop, so the scan continues through every entry
                // and the last one dated today wins.
                for (Map.Entry entry : pushMap.entrySet()) {
                    HashMap<String, String> pushInfo = (HashMap<String, String>) entry.getValue();
                    for (Map.Entry info : pushInfo.entrySet()) {
                        if (((String) info.getKey()).equalsIgnoreCase("date") && info.getValue().toString().equalsIgnoreCase(today)) {
                            push_index = (String) entry.getKey();
                            break;
                        }
                    }
                }
                // When nothing is dated today, push() generates a fresh unique key for the new
                // Push with a count of 1.
                if (push_index.isEmpty()) {
                    String key = push_ref.push().getKey();
                    Push todayPush = new Push(today, 1);
                    ((Map) pushMap).put(key, todayPush);
                } else {
                    //increase count if push_index found
                    HashMap push = pushMap.get(push_index);
                    // The database returns whole numbers as Long, so the cast unboxes the count;
                    // for example, 4 becomes 5.
                    long count = (long) push.get("count");
                    count = count + 1;
                    push.put("count", count);
                    pushMap.put(push_index, push);
                }
                // Writes the whole list back in one step, so the count change commits only if the
                // transaction succeeds.
                mutableData.setValue(pushMap);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Only the error decides which message is logged.
                if (databaseError != null) {
                    Log.d("TAG", "Firebase counter increment failed." + databaseError.toString());
                } else {
                    Log.d("TAG", "Firebase counter increment succeeded.");
                }
            }


        });
    }
}
