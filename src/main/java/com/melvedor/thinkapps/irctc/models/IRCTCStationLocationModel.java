/*
 * Lazily loads the station location table from two asset arrays and keeps it as a static map
 * behind a shared instance.
 */
package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

import com.melvedor.thinkapps.irctc.helpers.HashMapHelper;
import com.melvedor.thinkapps.irctc.helpers.Helpers;

import java.io.Serializable;
import java.util.Map;

/** Station Location Model
 *
 */

@Keep
public class IRCTCStationLocationModel implements Serializable {

    private static IRCTCStationLocationModel stationLocationModel = null;
    private static Map<String, String> locationDictionary = null;

    /** Shared Instance */
    public static IRCTCStationLocationModel getInstance(){

        if (stationLocationModel == null)
            stationLocationModel = new IRCTCStationLocationModel();
        return stationLocationModel;
    }

    public Map<String, String> locationsDictionary() {

        // The cache is a static field, so it is shared by all instances; the map is returned as
        // is, and additions by callers stay in it. HashMapHelper.getMapWithArrays receives the
        // location values first and the codes second.
        if (this.locationDictionary == null) {
            String[] stationCodes = Helpers.getArrayFromAsset("array_station_location_keys");
            String[] stationLocations = Helpers.getArrayFromAsset("array_station_location_values");
            locationDictionary = HashMapHelper.getMapWithArrays(stationLocations, stationCodes);

        }
        return locationDictionary;
    }
}
