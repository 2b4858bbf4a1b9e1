package com.melvedor.thinkapps.irctc;

import android.app.Application;
import android.content.Context;
import android.media.Ringtone;

import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;

/**
 * The app's Application (declared in the manifest). It keeps the application context for the
 * helpers that have none, and the destination alarm's ringtone so any receiver instance can stop
 * it.
 */
public class IRCTCApplication extends Application {

    private static Context mContext;

    private Ringtone mRingtone;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Remote config must be initialised before the first fetch or value read.
        FirebaseRemoteConfigManager.initialise();
    }

    public static Context getAppContext() {
        return mContext;
    }

    public void setRingtone(Ringtone ringtone) {
        mRingtone = ringtone;
    }

    public Ringtone getmRingtone() {
        return mRingtone;
    }
}
