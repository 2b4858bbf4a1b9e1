/*
 * Wraps one static FirebaseRemoteConfig instance. initialise() creates it once and registers an
 * in-app default for every key. fetchRemoteConfig() fetches and activates newer values in the
 * background, and the getters read values by the keys in RemoteConfigConstant. Several getters
 * split a comma-separated value and pick one entry using the deep link index stored through
 * StorageHelper, falling back to the first entry. getPopupToShow combines the remote latest
 * version with stored counters, flags and timestamps to choose at most one popup. initialise()
 * must run before any call that reaches getFirebaseRemoteConfigValue, which otherwise throws
 * IllegalStateException.
 */
package com.melvedor.thinkapps.irctc.firebase;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.rate.IRCTCRate;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * remote configuration manager
 */

public class FirebaseRemoteConfigManager {

    private static final String TAG = FirebaseRemoteConfigManager.class.getSimpleName();

    /**
     * Seconds passed to fetch. It starts at 36000 (10 hours) and getCacheExpiration overwrites it
     * whenever the remote array has an entry for the stored index.
     */
    private static long cacheExpiration = 10 * 60 * 60;

    /**
     * Filled only by setDefaultValues, so it stays empty and getConfigDefaultValue returns null
     * until initialise() has run.
     */
    private static HashMap<String, Object> defaultValues = new HashMap<String, Object>();

    /**
     * Null until initialise(). fetchRemoteConfig and getFirebaseRemoteConfigValue check it and
     * throw while it is null.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;


    /**
     * Synchronized so that concurrent first calls create and configure a single instance. A later
     * call skips creation but still registers the defaults again.
     */
    public static synchronized void initialise() {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Developer mode stays off, so fetches follow the library's normal throttling and the
            // cache expiration passed to fetch.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();

            mFirebaseRemoteConfig.setConfigSettings(configSettings);
        }
        // Sits outside the null check, so every call puts the same keys again; the map keeps one
        // entry per key and its size does not change.
        setDefaultValues();
    }

    /**
     * The value type put here (Boolean, Integer or String) is what the registered default holds.
     * Remote Config returns these values until fetched values are activated.
     */
    private static void setDefaultValues() {
        defaultValues.put(RemoteConfigConstant.SEAT_AVAILABILITY_ENABLED, true);
        defaultValues.put(RemoteConfigConstant.REFRESH_AD_ENABLED, true);
        defaultValues.put(RemoteConfigConstant.TIME_BETWEEN_INTERSTITIALS, 3 * 60);
        defaultValues.put(RemoteConfigConstant.IRCTC_URL, "https://www.irctc.co.in/eticketing/loginHome.jsf");
        defaultValues.put(RemoteConfigConstant.ADMOB_INTERSTITIAL_UNIT_ID, "ca-app-pub-0000000000000000/1111111111");
        defaultValues.put(RemoteConfigConstant.ACCEPT, "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        defaultValues.put(RemoteConfigConstant.PNR_STATUS_URL, "http://www.melvedor.gov.in/cgi_bin/inet_pnstat_cgi_8238.cgi");
        defaultValues.put(RemoteConfigConstant.RESCHEDULED_TRAIN_URL, "http://enquiry.melvedor.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER,,onMainMenu('excep','ER');");
        defaultValues.put(RemoteConfigConstant.CANCELLED_TRAIN_URL, "http://enquiry.melvedor.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC,,onMainMenu('excep','EC');");
        defaultValues.put(RemoteConfigConstant.MOBILE_STATIONS_URL, "http://enquiry.melvedor.gov.in/mntes/enquiry?opt=TrainRunning&subOpt=FindStationList");
        defaultValues.put(RemoteConfigConstant.PNR_PARAM_0, "lccp_pnrno1");
        defaultValues.put(RemoteConfigConstant.CURRENT_BOOKING_URL, "http://www.melvedor.gov.in/cgi_bin/inet_curbkg.cgi");
        defaultValues.put(RemoteConfigConstant.START_APP_AD_TIME, "00-23");
        defaultValues.put(RemoteConfigConstant.SEAT_AVAILABILITY_URL, "http://www.melvedor.gov.in/cgi_bin/inet_accavl_cgi_10251.cgi");
        defaultValues.put(RemoteConfigConstant.PNR_PARAM_1, "lccp_cap_value");
        defaultValues.put(RemoteConfigConstant.MOBILE_LIVE_STATUS_URL, "http://enquiry.melvedor.gov.in/mntes/enquiry?opt=TrainRunning&subOpt=ShowRunC");
        defaultValues.put(RemoteConfigConstant.DIVERTED_TRAINS_URL, "http://enquiry.melvedor.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ED,,onMainMenu('excep','ED');");
        defaultValues.put(RemoteConfigConstant.PNR_PARAM_2, "lccp_capinp_value");
        defaultValues.put(RemoteConfigConstant.IS_APP_IN_REVIEW, true);
        defaultValues.put(RemoteConfigConstant.FORCE_UPDATE, false);
        defaultValues.put(RemoteConfigConstant.PASSBOOK_PNR_URL, "http://site.example/samplePass/example.php");
        defaultValues.put(RemoteConfigConstant.OMITRA_FOOD_ORDERING_ENABLED, true);
        defaultValues.put(RemoteConfigConstant.FACEBOOK_PAGE_URL, "https://m.facebook.com/samplepage");
        defaultValues.put(RemoteConfigConstant.LATEST_VERSION, "3.1.1");
        defaultValues.put(RemoteConfigConstant.INTERSTITIAL_ENABLED, true);
        defaultValues.put(RemoteConfigConstant.APP_INVITE_URL, "https://invite.example/link");
        defaultValues.put(RemoteConfigConstant.FIREBASE_FIND_TRAIN_URLS, "http://api1.example/api/findtrains");
        defaultValues.put(RemoteConfigConstant.FIREBASE_LIVE_TRAIN_STATUS_URLS, "http://api2.example/api/newlivestatus");
        defaultValues.put(RemoteConfigConstant.FIREBASE_TRAIN_SCHEDULE_URLS, "http://api3.example/api/newtrainschedule");
        defaultValues.put(RemoteConfigConstant.FIREBASE_LIVE_STATION_URLS, "http://api4.example/api/livestation");
        defaultValues.put(RemoteConfigConstant.ADMOB_OEM_INTERSTITIAL_UNIT_ID, "ca-app-pub-0000000000000000/1111111111");
        defaultValues.put(RemoteConfigConstant.ADMOB_OEM_BANNER_UNIT_ID, "ca-app-pub-0000000000000000/2222222222");
        defaultValues.put(RemoteConfigConstant.FIREBASE_CACHE_EXPIRATION, 36000);
        defaultValues.put(RemoteConfigConstant.OEM_INTERSTITIAL_UNIT_ID_ARRAY, "ca-app-pub-0000000000000000/1111111111");
        defaultValues.put(RemoteConfigConstant.OEM_INTERSTITIAL_UNIT_ID_ARRAY_2017, "ca-app-pub-0000000000000000/3333333333");
        defaultValues.put(RemoteConfigConstant.OEM_NATIVE_BANNER_UNIT_ID_ARRAY, "ca-app-pub-0000000000000000/4444444444");
        defaultValues.put(RemoteConfigConstant.OEM_BANNER_UNIT_ID_ARRAY, "ca-app-pub-0000000000000000/2222222222");
        // Holds two comma-separated entries. getOemBannerID returns the second for deep link index
        // 1, and the first for index 0 or for any index of 2 or more.
        defaultValues.put(RemoteConfigConstant.OEM_BANNER_UNIT_ID_ARRAY_2017, "ca-app-pub-0000000000000000/5555555555,"+"ca-mb-app-pub-0000000000000000/6666666666");
        // Kept as a string because getCacheExpiration splits it on commas and parses the selected
        // entry. With a single entry, only index 0 changes cacheExpiration.
        defaultValues.put(RemoteConfigConstant.FIREBASE_CACHE_EXPIRATION_ARRAY, "36000");


        // Always true when reached from initialise(), which sets the instance before calling this
        // method.
        if (mFirebaseRemoteConfig != null) {
            mFirebaseRemoteConfig.setDefaults(defaultValues);
        }
    }

    /**
     * Throws IllegalStateException before initialise(). On success mFirebaseRemoteConfig.activateFetched() runs;
     * on failure only a warning is logged.
     */
    public static void fetchRemoteConfig() {
        if (mFirebaseRemoteConfig == null) {
            throw new IllegalStateException("call initialise() before fetching");
        }
        // Computed from the values active before this fetch, so a newly fetched expiration array
        // first affects the next fetch.
        cacheExpiration = getCacheExpiration();
        // fetch runs asynchronously and the method returns at once. Neither listener runs before
        // this call returns.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Activation makes the fetched values visible to getValue. Until it runs
                        // they stay pending and the earlier values or defaults are returned.
                        mFirebaseRemoteConfig.activateFetched();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error fetching config" + e.getMessage());
                    }
                });
    }

    /**
     * Returns the active value for the key, which is the registered default when no fetched value
     * has been activated for it.
     */
    public static FirebaseRemoteConfigValue getFirebaseRemoteConfigValue(String key) {
        if (mFirebaseRemoteConfig == null) {
            throw new IllegalStateException("call initialise() before fetching");
        }
        return mFirebaseRemoteConfig.getValue(key);
    }

    /**
     * Reads only the local defaults map, so fetched values never show up here.
     */
    public static Object getConfigDefaultValue(String key){
        return defaultValues.get(key);
    }

    /**
     * @return OEM native banner unit id for the stored deep link index
     */
    public static String getOemNativeBannerID() {
        // Index 0 is used when nothing is stored under the key.
        int deepLinkIndex = StorageHelper.getIntObject("oem_deep_link_index",0);
        String[] arr =  FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue(RemoteConfigConstant.OEM_NATIVE_BANNER_UNIT_ID_ARRAY).asString().split(",");
        // String.split always returns at least one element, even for an empty value, so arr[0]
        // exists. For example, a value "a,b,c" with index 5 gives "a".
        return ( arr.length > deepLinkIndex ? arr[deepLinkIndex] : arr[0] );
    }

    /**
     * @return OEM banner 2017 unit id for the stored deep link index
     */


    public static String getOemBannerID() {
        int deepLinkIndex = StorageHelper.getIntObject("oem_deep_link_index",0);
        String[] arr =  FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue(RemoteConfigConstant.OEM_BANNER_UNIT_ID_ARRAY_2017).asString().split(",");
        return ( arr.length > deepLinkIndex ? arr[deepLinkIndex] : arr[0] );
    }

    /**
     * @return OEM interstitial 2017 unit id for the stored deep link index
     */

    public static String getOemInterstitialID() {
        int deepLinkIndex = StorageHelper.getIntObject("oem_deep_link_index",0);
        String[] arr =  FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue(RemoteConfigConstant.OEM_INTERSTITIAL_UNIT_ID_ARRAY_2017).asString().split(",");
        return ( arr.length > deepLinkIndex ? arr[deepLinkIndex] : arr[0] );
    }

    public static boolean isNativeAdEnabled(){
        // False only when the native banner entry chosen for the current index is exactly "-". Any
        // other entry counts as enabled.
        return (!getOemNativeBannerID().equalsIgnoreCase("-"));
    }
    
    /**
     * @return cache expiration for the stored deep link index, or the current value if the array has no entry for it
     */

    public static long getCacheExpiration() {
        String[] arr =  FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue(RemoteConfigConstant.FIREBASE_CACHE_EXPIRATION_ARRAY).asString().split(",");
        // Example: a value "3600,7200" with stored index 1 sets cacheExpiration to 7200. With
        // index 2 the previous value is kept.
        if(arr.length > StorageHelper.getIntObject("oem_deep_link_index",0))
        cacheExpiration = Long.parseLong(arr[StorageHelper.getIntObject("oem_deep_link_index",0)]);
        return cacheExpiration;
    }

    /**
     * Compares two dotted version strings, e.g. "1.2" and "1.10" or "1.2.3" and "1.2.4".
     */
    private static boolean isLessThan(String v1, String v2){
        // A version with fewer parts is a prefix of the longer one and so compares as less; for
        // example, "1.2" is less than "1.2.0".
        return normalisedVersion(v1).compareTo(normalisedVersion(v2)) < 0;

    }

    private static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    private static String normalisedVersion(String version, String sep, int maxWidth) {
        // Pattern.LITERAL makes "." match only a dot instead of any character.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // Left-pads each part with spaces to maxWidth, so numbers line up for string
            // comparison. For example, "1.2" becomes "   1   2" and "1.10" becomes "   1  10"; at
            // the seventh character a space sorts before '1', so "1.2" is less. A part longer than
            // maxWidth is kept whole.
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    /**
     * Runs the checks in a fixed order and returns the first match: "update_app", "rate_app",
     * "invite_app", "like_fb_page", "theme_change", otherwise "none".
     */
    public static String getPopupToShow(Context mContext) {
        IRCTCRate irctcRate = IRCTCRate.getInstance(mContext);
        String appVersion = irctcRate.getVersion();

        // With the default latest version "3.1.1" and an installed "3.1.0", this returns
        // "update_app". A null installed version skips the check.
        if (FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue(RemoteConfigConstant.LATEST_VERSION).asString() != null && appVersion != null && isLessThan(appVersion, FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue(RemoteConfigConstant.LATEST_VERSION).asString())) {
            return "update_app";
        }
        if (!irctcRate.ratedThisVersion()) {
            // The timestamp defaults to 0, so when it was never stored the 24-hour test below
            // passes. This method only reads the timestamp; it never writes it.
            long last = StorageHelper.getLongObject("time_last_shown_rate_popup", 0L);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
            if (System.currentTimeMillis() - last > 24 * 60 * 60 * 1000L) {
                return "rate_app";
            }
            // Reached only within a day of the last rate popup. A count of 5 or more returns
            // "rate_app" and resets the counter, so another run of launches is needed before this
            // fires again.
            if (StorageHelper.getIntObject("app_launch_count", 0) > 4) {
                StorageHelper.setIntObject("app_launch_count", 0);
                return "rate_app";
            }
        }
        if (!StorageHelper.getBooleanObject("invited_app", false)) {
            long last_invite = StorageHelper.getLongObject("time_last_shown_invite_popup", 0L);
            long current_time = System.currentTimeMillis();

            // The first check with no stored timestamp only records the current time and falls
            // through. The invite popup can therefore appear only after 48 hours (172,800,000 ms)
            // from then.
            if (last_invite > 0) {
                if ((current_time - last_invite) > 48 * 60 * 60 * 1000L) {
                    return "invite_app";
                }
            } else {
                StorageHelper.setLongObject("time_last_shown_invite_popup", current_time);
            }
        }
        // Because of else-if, the theme popup is reached only when the uses count is above 5 and
        // the Facebook popup was already shown or the page liked.
        if (IRCTCRate.getUsesCount() > 1 && !StorageHelper.getBooleanObject("irctc_like_fb_page_popup_shown", false)
                && !StorageHelper.getBooleanObject("like_fb_popup_once_shown", false)) {
            return "like_fb_page";
        } else if (IRCTCRate.getUsesCount() > 5 && !StorageHelper.getBooleanObject("irctc_theme_popup_shown", false)) {
            return "theme_change";
        }

        // Also returned when the uses count is 1 or less, or when every relevant flag is already
        // set.
        return "none";
    }

}
