// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Play services base).
package com.google.android.gms.common;

public class GooglePlayServicesUtil {

    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            // Every code past the four above lands here, including ones the library gives a name.
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
