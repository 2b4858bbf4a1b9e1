/*
 * Serves the station lists used across the app, each read from its own asset array on first use
 * and kept in a field of the single shared instance. The four lists load independently of one
 * another: station names, names without codes, codes, and display entries of name with code in
 * brackets. Callers receive the cached list itself, so any change they make is seen by every later
 * caller.
 */
package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

import com.melvedor.thinkapps.irctc.helpers.Helpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/** Station Model
 *
 */
@Keep
public class IRCTCStationModel implements Serializable {

    private static IRCTCStationModel stationModel = null;

    private ArrayList<String> stationData = null;
    private ArrayList<String> stationCodes = null;
    private ArrayList<String> stationNamesWithoutCode = null;
    private ArrayList<String> stations = null;

    /** Shared Instance */
    public static IRCTCStationModel getInstance(){

        if (stationModel == null)
            stationModel = new IRCTCStationModel();
        return stationModel;
    }

    private IRCTCStationModel(){

    }

    /**
     * List of Stations
     */
    public ArrayList<String> stations(){

        if (this.stations == null) {
            String[] stationsArray = Helpers.getArrayFromAsset("array_station");
            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList; the copy
            // can grow, which the debug methods in the data manager rely on when they add a sample
            // entry.
            this.stations = new ArrayList<String>(Arrays.asList(stationsArray));
        }
        return this.stations;
    }

    /**
     * List of Stations WITHOUT codes
     * @return [Station Name]
     */
    public ArrayList<String> stationNamesWithoutCode() {

        if (this.stationNamesWithoutCode == null) {

            String[] stationNamesArray = Helpers.getArrayFromAsset("array_station_names_without_code");
            this.stationNamesWithoutCode = new ArrayList<String>(Arrays.asList(stationNamesArray));
        }
        return this.stationNamesWithoutCode;
    }

    /**
     * List of Station Codes
     * @return [Station Code]
     */
    public ArrayList<String> stationCodes() {

        if (this.stationCodes == null) {

            String[] stationCodesArray = Helpers.getArrayFromAsset("array_station_codes");
            this.stationCodes = new ArrayList<String>(Arrays.asList(stationCodesArray));
        }
        return this.stationCodes;
    }

    /**
     * List of Station Data - includes station name and code
     * @return [Station Name (Station Code)]
     */
    public ArrayList<String> stationData() {

        // Loaded once; the same list object is returned on every later call.
        if (this.stationData == null) {

            String[] stationDataArray = Helpers.getArrayFromAsset("array_station_data");
            this.stationData = new ArrayList<String>(Arrays.asList(stationDataArray));
        }
        return this.stationData;
    }
}
