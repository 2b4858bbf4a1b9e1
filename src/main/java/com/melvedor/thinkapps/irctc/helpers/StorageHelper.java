/*
 * Typed static wrappers around one private SharedPreferences file named PREF_NAME, reached through
 * IRCTCApplication.getAppContext(). Scalars are stored directly. Maps and lists are stored as Gson
 * JSON strings and parsed back, giving empty containers when nothing was saved. Strings, booleans,
 * maps and lists are written with apply, which queues the disk write, while ints and longs use
 * commit, which writes synchronously on the calling thread and blocks it.
 */
package com.melvedor.thinkapps.irctc.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.IRCTCApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageHelper {

    /**
     * The preferences file name, shared by every accessor below.
     */
    private static final String PREF_NAME = "com.melvedor.thinkapps.irctc";

    //Keys
    public static final String IRCTC_STATION_CODE = "irctc_station_code";
    public static final String IRCTC_SAVED_SCHEDULE_DATA = "irctc_saved_schedule_data";
    public static final String IRCTC_LIVE_STATUS_TRAIN_NUMBER = "irctc_live_status_train_number";
    public static final String IRCTC_LIVE_JOURNEY_STATIONS = "irctc_live_journey_stations";
    public static final String IRCTC_SAVED_DESTINATION_ALARM = "irctc_saved_destination_alarm";
    public static final String TRAVEL_REMINDER_POPUP_SHOWN = "travel_reminder_popup_shown";
    public static final String REMINDER_ADDED_PNRS = "reminder_added_pnrs";
    public static final String SEAT_SOURCE_STATION = "availability_source_station";
    public static final String SEAT_DESTINATION_STATION = "availability_destination_station";
    public static final String FARE_DESTINATION_STATION = "fare_destination_station";
    public static final String FARE_SOURCE_STATION = "fare_source_station";
    public static final String FARE_TRAIN_NAME = "fare_train_name";
    public static final String FIRST_TIME_USER = "first_time_user";
    public static final String APP_LAUNCH_COUNT = "app_launch_count";
    public static final String IS_DESTINATION_ALARM_SHOWED = "IS_DESTINATION_ALARM_SHOWED";
    public static final String CHOSEN_LANGUAGE = "chosen_language";
    public static final String OEM_DEEP_LINK_INDEX = "oem_deep_link_index";
    public static final String LIVE_STATION_CODE = "live_station_code";


    public static void setStringObject(String key, String value){
        IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getStringObject(String key) {
        // A missing key gives "" rather than null.
        return IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setBooleanObject(String key, boolean value){
        IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static Boolean getBooleanObject(String key, boolean defvalue) {
        return IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, defvalue);
    }

    public static void setIntObject(String key, int value) {
        // commit blocks until the write finishes, so the value is on disk when this returns.
        IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getIntObject(String key, int defvalue) {
        return IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, defvalue);
    }

    public static void setLongObject(String key, long value) {
        // AdsUtil stores its last interstitial time through this, so that value is on disk before
        // the ad is shown.
        IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static long getLongObject(String key, long defvalue) {
        return IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(key, defvalue);
    }

    /**
     * A missing key reads as "", which Gson parses to null, so an empty map is returned. A stored
     * value that is not valid JSON for a string map makes Gson throw instead.
     */
    public static HashMap<String, String> getHashMapObject(String key) {
        String saveddata = IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> datamap = new Gson().fromJson(saveddata, type);
        if (datamap == null) {
            datamap = new HashMap<>();
        }
        return datamap;
    }

    public static void setHashMapObject(String key, HashMap<String, String> datamap) {
        // A null map is ignored and the earlier saved value stays, so null cannot clear a key.
        if (datamap != null) {
            String datainjson = new Gson().toJson(datamap);
            IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).
                    edit().putString(key, datainjson).apply();
        }
    }

    public static void setArrayListObject(String key, ArrayList<String> list) {
        // Same rule as maps: a null list leaves the stored value as it was.
        if (list != null) {
            String datainjson = new Gson().toJson(list);
            IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).
                    edit().putString(key, datainjson).apply();
        }
    }

    public static ArrayList<String> getArrayListObject(String key) {
        String savedlist = IRCTCApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // As with maps, a missing key yields an empty list, while JSON of another shape makes Gson
        // throw.
        ArrayList<String> checkedlist = new Gson().fromJson(savedlist, type);
        if (checkedlist == null) {
            checkedlist = new ArrayList<>();
        }
        return checkedlist;
    }
}
