package com.melvedor.thinkapps.irctc.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.a.ai;
import android.support.v4.a.ay;
import android.util.Log;

import com.google.firebase.database.c;
import com.google.firebase.database.e;
import com.google.firebase.database.g;
import com.google.firebase.database.i;
import com.google.firebase.database.m;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.b_2;
import com.melvedor.thinkapps.irctc.IRCTCNotifDetailViewActivity;
import com.melvedor.thinkapps.irctc.LogoActivity;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.models.Push;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a notification for incoming data messages and counts the received pushes per day in the database
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Read from storage on each message and incremented, so every notification gets a new id and
     * none replaces an earlier one. A stored -1 restarts it at 0.
     */
    private int notification_id = 0;
    /**
     * Kept on the instance, so a message without a "url" key reuses the url of an earlier message.
     */
    private String url = "";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(b_2 remoteMessage) {
        super.onMessageReceived(remoteMessage);
        notification_id = StorageHelper.getIntObject("notification_id", 0);
        if (notification_id == -1) {
            notification_id = 0;
        } else {
            notification_id++;
        }
        // Saved even when the message shows no notification.
        StorageHelper.setIntObject("notification_id", notification_id);
        if (remoteMessage.a() != null && remoteMessage.a().size() > 0) {
            if (remoteMessage.a().containsKey("url")) {
                url = remoteMessage.a().get("url");
            }
            // A notification is shown only when both title and message are present.
            if (remoteMessage.a().containsKey("title") && remoteMessage.a().containsKey("message")) {
                createNotificationWithLongText(remoteMessage.a().get("title"), remoteMessage.a().get("message"));
            }
        }
        // Counted for every message, including those with no data.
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
        ay stackBuilder = ay.a(this);
        Intent resultIntent;
        // With no url, a tap opens LogoActivity instead of the detail view.
        if (url == null || url.isEmpty()) {
            resultIntent = new Intent(this, LogoActivity.class);
        } else {
            resultIntent = new Intent(this, IRCTCNotifDetailViewActivity.class);
            resultIntent.putExtra("title", title);
            resultIntent.putExtra("url", url);
        }
        stackBuilder.b(resultIntent);

        PendingIntent resultPendingIntent = stackBuilder.a(0, PendingIntent.FLAG_UPDATE_CURRENT);
        ai.c longStyle = new ai.c().a(title).b(message);
        ai.d notification = new ai.d(MyFirebaseMessagingService.this)
                .a(title)
                .b(message)
                .a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .a(resultPendingIntent)
                .a(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .a(R.drawable.ic_notifications_white_24dp)
                .a(true)
                .b(4)
                .a(longStyle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Distinct ids per message keep earlier notifications on screen.
        notificationManager.notify(notification_id, notification.a());

    }

    /**
     * Transaction on "push_list" that finds today's entry by its "date" field and adds 1 to its
     * "count". When no entry matches today, a new Push with count 0 is written through push_ref
     * outside the transaction. A null list is returned unchanged.
     */
    private void getPushCounters() {

        final e push_ref = g.a().b().a("push_list");

        push_ref.a(new m.a_2() {

            @Override
            public m.b_2 doTransaction(i mutableData) {
                HashMap<String, HashMap> pushMap = (HashMap<String, HashMap>) mutableData.b();
                if (pushMap == null) {
                    return m.a(mutableData);
                }

                // Uses the device clock and time zone, e.g. "20240131".
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                String push_index = "";
                for (Map.Entry entry : pushMap.entrySet()) {
                    HashMap<String, String> pushInfo = (HashMap<String, String>) entry.getValue();
                    for (Map.Entry info : pushInfo.entrySet()) {
                        if (((String) info.getKey()).equalsIgnoreCase("date") && info.getValue().toString().equalsIgnoreCase(today)) {
                            push_index = (String) entry.getKey();
                            break;
                        }
                    }
                }
                if (push_index.isEmpty()) {
                    String key = push_ref.a().c();
                    Push push_list = new Push(today, 0);
                    push_ref.a(key).a(push_list);
                } else {
                    //increase count if push_index found
                    HashMap push = pushMap.get(push_index);
                    // The stored count is read as a long.
                    long count = (long) push.get("count");
                    count = count + 1;
                    push.put("count", count);
                    pushMap.put(push_index, push);
                }
                mutableData.a(pushMap);
                return m.a(mutableData);
            }

            @Override
            public void onComplete(c databaseError, boolean b, com.google.firebase.database.b_2 dataSnapshot) {
                if (databaseError != null) {
                    Log.d("TAG", "Firebase counter increment failed." + databaseError.toString());
                } else {
                    Log.d("TAG", "Firebase counter increment succeeded.");
                }
            }


        });
    }
}
