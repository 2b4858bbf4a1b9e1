/*
 * Gathers the app's lookup data behind one lazily created shared instance: fixed tables for help
 * messages, quota codes and travel class codes, plus station and train lists taken from the model
 * singletons. Each station accessor picks between a debug variant, which appends a sample entry
 * with code 100, and the plain model data; isDebugApp returns false, so the plain path is taken.
 * stationToCodeDictionary joins the station display list and the code list once and keeps the
 * result, while the name-to-plain-name map is rebuilt on every call.
 */
package com.melvedor.thinkapps.irctc.managers;

import android.support.annotation.Keep;

import com.melvedor.thinkapps.irctc.helpers.HashMapHelper;
import com.melvedor.thinkapps.irctc.models.IRCTCStationLocationModel;
import com.melvedor.thinkapps.irctc.models.IRCTCStationModel;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Keep
public class IRCTCStationDataManagers {

    private static IRCTCStationDataManagers stationDataManagers = null;

    /**
     * Built on the first stationToCodeDictionary call and reused afterwards, so later changes to
     * the station lists are not seen here.
     */
    private Map<String,String> stationToCodeDictionary = null;

    /** Shared Instance */
    public static IRCTCStationDataManagers getInstance(){

        if (stationDataManagers == null)
            stationDataManagers = new IRCTCStationDataManagers();
        return stationDataManagers;
    }

    private IRCTCStationDataManagers(){

    }

    /**
     * Keys are screen class names and values are the help text for that screen; a new map is built
     * on each call. The \\n sequences in the source put a backslash and an n into the strings, not
     * line breaks.
     */
    public Map<String, String> getMessagesDictionary(){

        Map<String, String> messages = new HashMap<String, String>();

        messages.put("IRCTCHomeActivity", "Please enable notifications from the phone Settings to be " +
                "notified of PNR status changes!\\n\\nYou can press the home icon from any screen to " +
                "get back to the main screen. If you need help on any screen, just press the info icon " +
                "on the top navigation bar.");

        messages.put("IRCTCFindTrainsActivity", "Get the complete list of all trains running between " +
                "two stations. \\n\\nEnter the source and destination station and press the find button. " +
                "Date is optional. The entered date will later be used to check seat availability!");

        return messages;
    }

    public Map<String, String> quotaToCodeDictionary(){

        // Maps the quota label shown to the user to its two-letter quota code; a fresh map is
        // returned on each call.
        Map<String, String> quotas = new HashMap<String, String>();

        quotas.put("General", "GN");
        quotas.put("Tatkal", "TQ");
        quotas.put("Premium Tatkal", "PT");
        quotas.put("Ladies", "LD");
        quotas.put("Defence", "DF");
        quotas.put("Foreign Tourist", "FT");
        quotas.put("Lower Birth", "SS");
        quotas.put("Yuva", "YU");
        quotas.put("Duty Pass", "DP");
        quotas.put("Handicapped", "HP");
        quotas.put("Parliament House", "PH");

        return quotas;

    }

    public Map<String, String> classNameToCodeDictionary(){

        // Label-to-code table for travel classes; classCodeToNameDictionary holds the same pairs
        // reversed, so an entry added here needs its mirror there.
        Map<String, String> classes = new HashMap<String, String>();

        classes.put("All Class", "ZZ");
        classes.put("First AC", "1A");
        classes.put("Second AC", "2A");
        classes.put("Third AC", "3A");
        classes.put("Sleeper Class", "SL");
        classes.put("AC Chair Car", "CC");
        classes.put("First Class", "FC");
        classes.put("Second Seating", "2S");
        classes.put("3 AC Economy","3E");

        return classes;
    }

    public Map<String, String> classCodeToNameDictionary(){

        Map<String, String> classes = new HashMap<String, String>();

        classes.put("ZZ", "All Class");
        classes.put("1A", "First AC");
        classes.put("2A", "Second AC");
        classes.put("3A", "Third AC");
        classes.put("SL", "Sleeper Class");
        classes.put("CC", "AC Chair Car");
        classes.put("FC", "First Class");
        classes.put("2S", "Second Seating");
        classes.put("3E", "3 AC Economy");

        return classes;
    }

    public Map<String, String> debug_locationsDictionary() {

        Map<String, String> stationLocations =
                IRCTCStationLocationModel.getInstance().locationsDictionary();

        // The map returned by the location model is its cached instance, so the sample entry for
        // code 100 goes into that shared map and stays there for later callers.
        if (stationLocations.containsKey("100") == false)
            stationLocations.put("100","10.000000,20.000000");

        return stationLocations;
    }

    /**
     * Returns false, so every public wrapper below takes the model path and the debug_ methods run
     * only when called directly.
     */
    private boolean isDebugApp() {
        return false;
    }

    public Map<String, String> locationsDictionary() {

        return isDebugApp() ? this.debug_locationsDictionary() :
                IRCTCStationLocationModel.getInstance().locationsDictionary();
    }

    public ArrayList<String> debug_stationCodes() {

        ArrayList<String> stationCodes = IRCTCStationModel.getInstance().stationCodes();

        // The model hands back its cached, resizable list, so the added code 100 becomes part of
        // the shared list; the contains check keeps repeated calls from adding it twice.
        if (stationCodes.contains("100") == false)
            stationCodes.add("100");

        return stationCodes;
    }

    public ArrayList<String> stationCodes() {

        return isDebugApp() ? this.debug_stationCodes() :
                IRCTCStationModel.getInstance().stationCodes();

    }

    public ArrayList<String> debug_stationData() {
        ArrayList<String> stationData = IRCTCStationModel.getInstance().stationData();

        if (stationData.contains("100 Sample Road (100)") == false)
            stationData.add("100 Sample Road (100)");

        return stationData;

    }

    public ArrayList<String> stationData() {

        return isDebugApp() ? this.debug_stationData() :
                IRCTCStationModel.getInstance().stationData();
    }

    public ArrayList<String> debug_stationNamesWithoutCode() {
        ArrayList<String> stationNames =
                IRCTCStationModel.getInstance().stationNamesWithoutCode();

        if (stationNames.contains("100 Sample Road") == false)
            stationNames.add("100 Sample Road");

        return stationNames;
    }

    public ArrayList<String> stationNamesWithoutCode() {

        return isDebugApp() ? this.debug_stationNamesWithoutCode() :
                IRCTCStationModel.getInstance().stationNamesWithoutCode();
    }

    public ArrayList<String> trainsData() {
        return IRCTCTrainModel.getInstance().trainsData();
    }

    public Map<String, String> stationToCodeDictionary(){

        if (this.stationToCodeDictionary == null) {

            // toArray keeps list order, so position i of the display array and of the code array
            // come from the same index of their lists; the pairing into the map is done by
            // HashMapHelper.getMapWithArrays.
            ArrayList<String> stations = this.stationData();
            String[] stationsData = stations.toArray(new String[stations.size()]);

            ArrayList<String> codes = this.stationCodes();
            String[] codesData = codes.toArray(new String[codes.size()]);

            this.stationToCodeDictionary =
                    HashMapHelper.getMapWithArrays(stationsData, codesData);
        }

        return this.stationToCodeDictionary;
    }

    public Map<String, String> stationNamesToStationNamesWithoutCodeDictionary(){

        // Unlike stationToCodeDictionary, nothing is cached here: both lists are read and a new
        // map is built on each call.
        ArrayList<String> stations = this.stationData();
        String[] stationsData = stations.toArray(new String[stations.size()]);

        ArrayList<String> stationNames = this.stationNamesWithoutCode();
        String[] stationNamesWithoutCodes = stationNames.toArray(new String[stationNames.size()]);

        Map<String, String> stationMap = HashMapHelper.getMapWithArrays(stationsData, stationNamesWithoutCodes);
        return stationMap;
    }
}
