package com.melvedor.thinkapps.irctc.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

/**
 * The "rate the app" dialog and the per-version "rated" flag. The dialog needs an activity
 * context; the flag and the version work with any context.
 */
public class IRCTCRate {

    private static final String TAG = IRCTCRate.class.getSimpleName();

    private final Context mContext;

    private IRCTCRate(Context context) {
        mContext = context;
    }

    /**
     * A new object each time, so a dialog never gets the context of an earlier caller.
     */
    public static IRCTCRate getInstance(Context context) {
        return new IRCTCRate(context);
    }

    /**
     * The installed versionName, or null when the package info cannot be read.
     */
    public String getVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "version not found", e);
            return null;
        }
    }

    public boolean ratedThisVersion() {
        return StorageHelper.getBooleanObject("irctc_rated_version_" + getVersion(), false);
    }

    public void setRatedThisVersion(boolean rated) {
        StorageHelper.setBooleanObject("irctc_rated_version_" + getVersion(), rated);
    }

    /**
     * The launch count kept by LogoActivity.
     */
    public static int getUsesCount() {
        return StorageHelper.getIntObject("app_launch_count", 0);
    }

    /**
     * Rate now opens the Play Store page and marks this version rated, Later only closes, Never
     * marks this version rated. The time shown is stored for the remote-config popup rule.
     */
    public void showDialog() {
        StorageHelper.setLongObject("time_last_shown_rate_popup", System.currentTimeMillis());
        new AlertDialog.Builder(mContext)
                .setTitle("Rate us!")
                .setMessage("If you enjoy using the app, please take a moment to rate it on the Play Store. Thanks for your support!")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRatedThisVersion(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
                        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(intent);
                        }
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRatedThisVersion(true);
                    }
                })
                .show();
    }
}
