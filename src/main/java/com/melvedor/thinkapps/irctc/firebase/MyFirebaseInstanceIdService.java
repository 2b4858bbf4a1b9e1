package com.melvedor.thinkapps.irctc.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 *  subscribes to the push topic whenever the instance id token is refreshed
 */

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIdService.class.getSimpleName();

    private static final String PUSH_TOPIC = "push_think_app";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Runs on every token refresh, so PUSH_TOPIC is subscribed again each time.
        FirebaseMessaging.getInstance().subscribeToTopic(PUSH_TOPIC);
    }
}
