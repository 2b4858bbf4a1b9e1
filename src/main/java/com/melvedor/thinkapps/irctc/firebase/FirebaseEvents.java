package com.melvedor.thinkapps.irctc.firebase;

import android.util.Log;

/**
 * Analytics events of the launch screen. They are only logged.
 */
public class FirebaseEvents {

    private static final String TAG = FirebaseEvents.class.getSimpleName();

    /**
     * @param source the invite's utm_source, may be null
     */
    public static void setUserProperty(String source) {
        Log.d(TAG, "user property source: " + source);
    }

    /**
     * @param viaAppInvite true for an App Invite install, false for a Facebook app link
     */
    public static void logEventInvite(boolean viaAppInvite) {
        Log.d(TAG, "invite event, via app invite: " + viaAppInvite);
    }
}
