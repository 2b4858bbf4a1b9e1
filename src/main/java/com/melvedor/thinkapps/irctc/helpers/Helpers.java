/*
 * Static helpers, with no fields of their own, that parse station and train strings, keep lists
 * and maps as Gson JSON text through StorageHelper, build popups, check network and location state
 * and write files under /sdcard. The saved-PNR store maps each PNR to another JSON string whose
 * Date, Status, pnrData and params entries are themselves strings, so reads decode in layers.
 * savePNRDataForPNR writes that store; getSavedPNRs reads it, prunes stale records and writes it
 * back, so getSavedPNRInfoDict and getPNRDataForPNR prune too, while getStatusForPNR and deletePNR
 * read it raw. Most popups report the positive choice through okResponse 350 ms after the tap.
 */
package com.melvedor.thinkapps.irctc.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.IRCTCApplication;
import com.melvedor.thinkapps.irctc.IRCTCDialogResponse;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;
import com.melvedor.thinkapps.irctc.models.IRCTCPNRData;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.nodes.Document;

public class Helpers {

    /**
     * Reads the asset line by line and joins the lines with no separator, because readLine strips
     * line ends; a one-line JSON array survives this but multi-line text loses its breaks. On an
     * IOException it logs and returns whatever was read before the failure, often "". The reader
     * is closed in finally, so a failed read still releases the asset stream.
     */
    private static String getStringFromAssectFile(String fileName) {
        StringBuilder buf = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(
                            IRCTCApplication.getAppContext().getAssets().open(fileName)));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            Log.e("Read Asset", "Can't read " + fileName);
        }  finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return buf.toString();
    }

    /**
     * Parses JSON array text into a String array of the same length, element i taken with
     * getString(i); for example ["a","b"] gives {"a","b"}. If the text is not an array at all the
     * exception is printed and null is returned. If an element fails partway, the array already
     * allocated is returned with its remaining slots null.
     */
    public static String[] getArrayFromString(String str) {
        String[] arr = null;
        try {
            JSONArray jsonArray = new JSONArray(str);
            arr = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                arr[i] = jsonArray.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Returns null both for an empty or unreadable asset and for text that is not a JSON array, so
     * callers need a null check either way.
     */
    public static String[] getArrayFromAsset(String fileName) {
        String arrayStr = getStringFromAssectFile(fileName);
        if (arrayStr != null && !arrayStr.isEmpty()) {
            return getArrayFromString(arrayStr);
        }
        return null;
    }

    /**
     * Takes the text between the first "(" and the first ")": "ALPHA (ABC)" gives "ABC". Returns
     * "" for null or empty input, when either bracket is missing, when ")" comes before "(", or
     * when nothing lies between them.
     */
    public static String getStationCode(String inputStr) {
        String result = "";
        if (inputStr != null && !inputStr.isEmpty()) {
            int first = inputStr.indexOf("(");
            int second = inputStr.indexOf(")");

            // second > first + 1 rejects both an empty pair "()" and a ")" that comes before "(".
            if (first != -1 && second != -1 && second > first + 1) {
                result = inputStr.substring(first + 1, second);
            }
            Log.i("getStationCode -> ",  result);
        }
        return result;
    }

    /**
     * Looks the code up in the station manager's dictionary and treats the value as
     * name-plus-bracketed-code text, which justStationNameFromCode later cuts. When the code is
     * unknown or maps to blank text, the code itself is returned unchanged.
     */
    public static String getStationName(String stationCode) {
        String stationName = IRCTCStationDataManagers.getInstance().stationToCodeDictionary().get(stationCode);
        if (stationName == null || stationName.trim().isEmpty()) {
            stationName = stationCode;
        }
        return stationName;
    }

    /**
     * Returns everything before the first "(" and keeps the trailing space: "ALPHA (ABC)" gives
     * "ALPHA ". Returns "" when there is no "(" or it is the first character; a null argument
     * throws.
     */
    public static String getStationNameWithoutCode(String stationNameWithCode) {
        String stn = "";
        int first = stationNameWithCode.indexOf("(");
        if (first != -1 && first > 0) {
            stn = stationNameWithCode.substring(0, first);
        }
        return stn;
    }

    /**
     * Chains the two helpers above and trims. A code "ABC" mapped to "ALPHA (ABC)" becomes "ALPHA
     * " and then "ALPHA". For an unknown code getStationName returns the bare code, which has no
     * "(", so the result is "".
     */
    public static String justStationNameFromCode(String stationCode) {
        String stationName = getStationName(stationCode);
        String stationNameWithoutCode = getStationNameWithoutCode(stationName);
        return stationNameWithoutCode.trim();
    }

    /**
     * Reverse lookup from a plain name to its stored full form through a second dictionary of the
     * station manager; a missing or empty hit falls back to the input unchanged.
     */
    public static String getStationNameAndCodeFromStationName(String stationNameWithoutCode) {
        String stname =  IRCTCStationDataManagers.getInstance().stationNamesToStationNamesWithoutCodeDictionary().get(stationNameWithoutCode);
        if (stname == null || stname.length() <= 0) {
            stname = stationNameWithoutCode;
        }
        return stname;
    }

    /**
     * The train value is a fixed-width record: characters 0 to 4 are the train number, 5 to 8 the
     * source code and 9 to 12 the destination code, the codes space-padded and trimmed. "12345ABC
     * DEF " gives "12345", "ABC" and "DEF". A string shorter than the slice's end throws
     * StringIndexOutOfBoundsException.
     */
    public static String getTrainNumberFromTrainVal(String val) {
        return val.substring(0, 5);
    }

    public static String getSourceStationFromTrainVal(String val) {
        return val.substring(5, 9).trim();
    }

    /**
     * Needs at least 13 characters; a shorter value throws.
     */
    public static String getDstnStationFromTrainVal(String val) {
        return val.substring(9, 13).trim();
    }

    /**
     * Saved live-status trains are one JSON array of strings under a single key. This reads it,
     * starting a fresh list when the stored value is missing or empty, appends train_name only if
     * it is absent and writes the whole list back, so repeated saves keep a single copy.
     */
    public static void saveLiveStatusTrain(String train_name) {
        ArrayList<String> savedTrains = new ArrayList<>();
        // The anonymous TypeToken subclass carries the generic ArrayList<String> type to Gson;
        // ArrayList.class alone would lose the element type.
        Type stringListType = new TypeToken<ArrayList<String>>() {}.getType();
        String previousData =  StorageHelper.getStringObject("IRCTC_SAVED_LIVE_STATUS_TRAINS");
        if (previousData != null && !previousData.isEmpty()) {
            savedTrains = new Gson().fromJson(previousData, stringListType);
        }
        if (!savedTrains.contains(train_name)) {
            savedTrains.add(train_name);
        }
        String jsonString = new Gson().toJson(savedTrains, stringListType);
        StorageHelper.setStringObject("IRCTC_SAVED_LIVE_STATUS_TRAINS", jsonString);
    }

    /**
     * Removes one train and returns the list that is left, ready for display. Nothing is written
     * when the stored list was already empty or missing.
     */
    public static ArrayList<String> deleteLiveStatusTrain(String train) {
        ArrayList<String> savedTrains = new ArrayList<>();
        Type stringListType = new TypeToken<ArrayList<String>>(){}.getType();
        String previousData =  StorageHelper.getStringObject("IRCTC_SAVED_LIVE_STATUS_TRAINS");
        if (previousData != null && !previousData.isEmpty()) {
            savedTrains = new Gson().fromJson(previousData, stringListType);
        }
        if (!savedTrains.isEmpty()) {
            if (savedTrains.contains(train)) {
                savedTrains.remove(train);
            }

            // Removing the last train stores "" rather than "[]"; every reader in this class
            // treats "" as no list, so both read back as empty.
            String s = "";
            if (!savedTrains.isEmpty()) {
                s = new Gson().toJson(savedTrains, stringListType);
            }
            StorageHelper.setStringObject("IRCTC_SAVED_LIVE_STATUS_TRAINS", s);
        }

        return savedTrains;
    }

    /**
     * Gives a fresh empty list when nothing is stored, so callers can iterate without a null check
     * in that case.
     */
    public static ArrayList<String> getSavedLiveStatusTrains() {
        ArrayList<String>savedTrains = new ArrayList<>();
        Type stringListType = new TypeToken<ArrayList<String>>() {}.getType();
        String previousData =  StorageHelper.getStringObject("IRCTC_SAVED_LIVE_STATUS_TRAINS");
        if (previousData != null && !previousData.isEmpty()) {
            savedTrains = new Gson().fromJson(previousData, stringListType);
        }
        return savedTrains;
    }

    /**
     * Reads the saved-PNR store directly, without the pruning done in getSavedPNRs, so a stale PNR
     * not yet pruned still reports its status here. The PNR's value is decoded as a second map and
     * its "Status" entry returned: "" when the store, the map or the entry is empty, and null when
     * the entry exists but has no Status.
     */
    public static String getStatusForPNR(String pnr) {
        String statusStr = "";
        String savedPNRStr = StorageHelper.getStringObject("irctc_saved_pnr");

        if (savedPNRStr != null && !savedPNRStr.isEmpty()) {
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            HashMap<String, String> pnrDict = new Gson().fromJson(savedPNRStr, type);
            if (pnrDict != null && !pnrDict.isEmpty()) {
                String value = pnrDict.get(pnr);    //it will be a json dict now
                if (value != null && !value.isEmpty()) {
                    HashMap<String, String> dict = new Gson().fromJson(value, type);
                    statusStr = dict.get("Status");
                }
            }
        }
        return statusStr;
    }

    /**
     * Removes the PNR from the saved-PNR store and, only when that store was non-empty, also from
     * the separate full-response map read and written through StorageHelper's hash-map accessors.
     * An empty saved-PNR store leaves the full-response map as it is.
     */
    public static void deletePNR(final String pnr) {
        String savedPNRStr = StorageHelper.getStringObject("irctc_saved_pnr");

        if (savedPNRStr != null && !savedPNRStr.isEmpty()) {
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            HashMap<String, String> pnrDict = new Gson().fromJson(savedPNRStr, type);
            if (pnrDict != null && !pnrDict.isEmpty()) {
                pnrDict.remove(pnr);
                // Rewritten even when pnr was absent, which leaves the stored content unchanged.
                String str = new Gson().toJson(pnrDict, type);
                StorageHelper.setStringObject("irctc_saved_pnr", str);
                HashMap<String, String> pnrResponse = StorageHelper.getHashMapObject("irctc_saved_full_pnr_response");
                if (pnrResponse != null && !pnrResponse.isEmpty()) {
                    pnrResponse.remove(pnr);
                    StorageHelper.setHashMapObject("irctc_saved_full_pnr_response", pnrResponse);
                }
            }
        }
    }

    /**
     * Goes through getSavedPNRs, so calling it also drops stale PNRs from storage. Each record
     * keeps only its "params" entry, still as JSON text, so the result maps each PNR to a params
     * JSON string that callers decode themselves.
     */
    public static HashMap<String, String> getSavedPNRInfoDict() {
        HashMap<String, String> results = new HashMap<>();
        HashMap<String, String> dict = getSavedPNRs();
        if (dict != null && !dict.isEmpty()) {
            for (String key : dict.keySet()) {
                String value = dict.get(key);
                Gson gson = new Gson();
                Type stringStringMap = new TypeToken<HashMap<String, String>>(){}.getType();
                HashMap<String, String> valuesDict = gson.fromJson(value, stringStringMap);
                String result = valuesDict.get("params");
                results.put(key, result);
            }
        }
        return results;
    }

    /**
     * Decodes the PNR's "pnrData" layer into a list. Returns an empty list when the PNR is not saved.
     */
    public static ArrayList<IRCTCPNRData> getPNRDataForPNR(String pnr) {
        ArrayList<IRCTCPNRData> pnrData = new ArrayList<>();
        HashMap<String, String> pnrDict = getSavedPNRs();
        // getSavedPNRs may have just pruned this PNR as stale, in which case it counts as not
        // saved.
        if (pnrDict != null && pnrDict.containsKey(pnr)) {
            String value = pnrDict.get(pnr);
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            Gson g = new Gson();
            // Decoded in two steps: the record's inner map first, then its "pnrData" string into
            // IRCTCPNRData objects through a list TypeToken.
            HashMap<String, String> dict = g.fromJson(value, type);
            String str = dict.get("pnrData");
            Type pnrDataListType = new TypeToken<ArrayList<IRCTCPNRData>>(){}.getType();
            pnrData = g.fromJson(str, pnrDataListType);
        }
        return pnrData;
    }

    /**
     * Whole days from day2 to day1: the millisecond difference divided by 86,400,000 and truncated
     * toward zero, so 5 days 23 hours gives 5 and day1 earlier than day2 gives a negative count.
     */
    static int daysBetween(Calendar day1, Calendar day2){
        return (int) ((day1.getTime().getTime() - day2.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Returns PNR to record JSON after deleting records whose saved date is more than five whole
     * days before midnight of the previous day, and stores the pruned map back. Returns null when
     * nothing is stored, so callers must check for null.
     */
    public static HashMap<String, String> getSavedPNRs() {
        String savedPNRStr = StorageHelper.getStringObject("irctc_saved_pnr");
        HashMap<String, String> pnrDict = null;

        if (savedPNRStr != null && !savedPNRStr.isEmpty()) {
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            pnrDict = new Gson().fromJson(savedPNRStr, type);

            // Stale keys are gathered first and removed after the loop; removing from pnrDict
            // while iterating its keySet would throw ConcurrentModificationException.
            ArrayList<String> outofDate = new ArrayList<>();
            Set<String> allKeys = pnrDict.keySet();     //these are pnr numbers
            for (String pnr : allKeys) {
                String str = pnrDict.get(pnr); //this will be another json with keys Date status and params
                Gson g = new Gson();
                HashMap<String, String> dict = g.fromJson(str, type);
                String dateStr = dict.get("Date");
                // "Date" holds a GregorianCalendar that savePNRDataForPNR encoded with Gson, so it
                // is decoded with the same class.
                Calendar savedDate = g.fromJson(dateStr, GregorianCalendar.class);
                Calendar now = GregorianCalendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);
                // The cutoff is midnight of the previous day; on the 1st the day stays 1, so the
                // cutoff becomes midnight of today rather than the last day of the previous month.
                if (day > 1) {
                    day = day - 1;
                }

                now.set(year, month, day, 0, 0, 0);
                // Example: saved on the 10th at 12:00 and today is the 18th, so the cutoff is the
                // 17th at 00:00 and the span is 6.5 days, truncated to 6, which is more than 5, so
                // the record goes. On the 17th the span is 5.5, truncated to 5, so it stays. A
                // date after the cutoff is never removed.
                if (now.after(savedDate)) {
                    int diff = daysBetween(now, savedDate);
                    if (diff > 5) {
                        outofDate.add(pnr);
                    }
                }
            }
            if (!outofDate.isEmpty()) {
                for (String pnr : outofDate) {
                    pnrDict.remove(pnr);
                }
            }
            // Written back even when nothing was pruned.
            StorageHelper.setStringObject("irctc_saved_pnr", new Gson().toJson(pnrDict, type));
        }
        return pnrDict;
    }

    /**
     * Stores one PNR as a record with four string entries: Date (the calendar as Gson JSON),
     * Status, pnrData (the list as JSON) and params (the map as JSON). The whole outer map is then
     * re-encoded and stored. An earlier record for the same PNR is replaced, except that its saved
     * departureTime and arrivalTime params are carried forward.
     */
    public static void savePNRDataForPNR(String pnr, String status, Calendar date, ArrayList<IRCTCPNRData> data, HashMap<String, String> params) {
        String savedPNRStr = StorageHelper.getStringObject("irctc_saved_pnr");

        Map<String, String> pnrDict = new HashMap<>();
        Type stringStringDict = new TypeToken<HashMap<String, String>>(){}.getType();
        Type pnrDataListType = new TypeToken<ArrayList<IRCTCPNRData>>(){}.getType();

        // Expects a non-null stored value; an empty one starts a new map.
        if (!savedPNRStr.isEmpty()) {
            pnrDict = new Gson().fromJson(savedPNRStr, stringStringDict);
        }

        String str = new Gson().toJson(data, pnrDataListType);
        if (!pnrDict.isEmpty()) {
            String val = pnrDict.get(pnr);
            if (val != null && !val.isEmpty()) {
                Gson gson = new Gson();
                Map<String, String> previousParams = gson.fromJson(val, stringStringDict);
                String previousParamsStr = previousParams.get("params");
                // params holds its own JSON text, so the earlier params need a second decode.
                if (previousParamsStr != null && !previousParamsStr.isEmpty()) {
                    previousParams = gson.fromJson(previousParamsStr, stringStringDict);
                    if (previousParams != null && !previousParams.isEmpty()) {
                        String departureTime = previousParams.get("departureTime");
                        String arrivalTime = previousParams.get("arrivalTime");
                        // These writes go into the caller's params map, so the caller sees the
                        // carried-over times, and they override times the caller passed in: if the
                        // old record has arrivalTime "10:30" and the caller passes "11:00",
                        // "10:30" is stored.
                        if (departureTime != null && !departureTime.isEmpty()) {
                            params.put("departureTime", departureTime);
                        }
                        if (arrivalTime != null && !arrivalTime.isEmpty()) {
                            params.put("arrivalTime", arrivalTime);
                        }
                    }
                }
            }
        }
        Map<String, String> pnrParamsDict = new HashMap<>();
        // Encoded with GregorianCalendar.class to match getSavedPNRs, which decodes Date with that
        // class.
        pnrParamsDict.put("Date", new Gson().toJson(date, GregorianCalendar.class));
        pnrParamsDict.put("Status", status);
        pnrParamsDict.put("pnrData", str);
        pnrParamsDict.put("params", new Gson().toJson(params, stringStringDict));
        str = new Gson().toJson(pnrParamsDict, stringStringDict);
        pnrDict.put(pnr, str);
        str = new Gson().toJson(pnrDict, stringStringDict);
        StorageHelper.setStringObject("irctc_saved_pnr", str);
        Log.e("str pnr dict", str);
    }

    /**
     * Replaces only the params entry of a PNR that already has a record, leaving Date, Status and
     * pnrData as they are. Unlike savePNRDataForPNR, it carries no earlier times forward. It does
     * nothing when the PNR has no record.
     */
    public static void updateParamsForPNR(String pnr, HashMap<String, String> passedParams) {
        String savedPNRStr = StorageHelper.getStringObject("irctc_saved_pnr");

        Map<String, String> pnrDict = new HashMap<>();
        Type stringStringDict = new TypeToken<HashMap<String, String>>(){}.getType();
        Gson g = new Gson();
        if (!savedPNRStr.isEmpty()) {
            pnrDict = g.fromJson(savedPNRStr, stringStringDict);
        }
        if (pnrDict != null && !pnrDict.isEmpty()) {
            String val = pnrDict.get(pnr);
            if (val != null && !val.isEmpty()) {
                Gson gson = new Gson();
                Map<String, String> valueDict = gson.fromJson(val, stringStringDict);
                if (valueDict != null && !valueDict.isEmpty()) {
                    valueDict.put("params", g.toJson(passedParams, stringStringDict));
                    val = new Gson().toJson(valueDict, stringStringDict);
                    pnrDict.put(pnr, val);
                    val = g.toJson(pnrDict, stringStringDict);
                    StorageHelper.setStringObject("irctc_saved_pnr", val);
                }
            }
        }
    }

    /**
     * The reminder list is a JSON array of PNRs. Gson returns null for a missing or empty string,
     * and that reads as false here.
     */
    public static boolean remindersAddedForPNR(String pnr) {
        String txt = StorageHelper.getStringObject("reminder_added_pnrs");
        Type stringListType = new TypeToken<ArrayList<String>>() {}.getType();
        ArrayList<String> pnrArray = new Gson().fromJson(txt, stringListType);
        if (pnrArray != null && pnrArray.contains(pnr)) {
            return true;
        }
        return false;
    }

    /**
     * Appends without checking for duplicates, so calling it twice stores the PNR twice.
     * remindersAddedForPNR only tests membership, so lookups give the same answer.
     */
    public static void addReminderForPNR(String pnr) {
        String txt = StorageHelper.getStringObject("reminder_added_pnrs");
        Type stringListType = new TypeToken<ArrayList<String>>() {}.getType();
        ArrayList<String> pnrArray = new ArrayList<>();
        if (txt != null && !txt.isEmpty()) {
            pnrArray = new Gson().fromJson(txt, stringListType);
        }
        pnrArray.add(pnr);
        txt = new Gson().toJson(pnrArray, stringListType);
        StorageHelper.setStringObject("reminder_added_pnrs", txt);
    }

    /**
     * Defaults to false until markTravelReminderPopupShown sets the flag; nothing in this class
     * clears it.
     */
    public static boolean isTravelReminderPopupShown() {
        return StorageHelper.getBooleanObject("travel_reminder_popup_shown", false);
    }

    public static void markTravelReminderPopupShown() {
        StorageHelper.setBooleanObject("travel_reminder_popup_shown", true);
    }

    /**
     * Splits the text on single spaces and maps each entry of Default.DAYSOFWEEK, in order, to 1
     * if that exact token appears and 0 if not. The result therefore always has DAYSOFWEEK's
     * length, and index i lines up with indexOfTodayInRunningArray. Tokens match by equals, so
     * case and spelling must match DAYSOFWEEK exactly.
     */
    public static ArrayList<Integer> generateRunningDaysArray(String trainRunningDays) {
        ArrayList<Integer> trainRunningDaysArray = new ArrayList<>();
        String[] runningDaysArray = trainRunningDays.split(" ");
        ArrayList<String> runningDays = new ArrayList<>(Arrays.asList(runningDaysArray));

        for (int i = 0; i < Default.DAYSOFWEEK.size(); i++) {
            if (runningDays.contains(Default.DAYSOFWEEK.get(i))) {
                trainRunningDaysArray.add(1);
            } else {
                trainRunningDaysArray.add(0);
            }
        }
        Log.e("daysofweekstr", trainRunningDays);
        Log.e("daysofweek", trainRunningDaysArray.toString());
        return trainRunningDaysArray;
    }

    /**
     * Gives -1 when day is not in DAYSOFWEEK, and -1 is not a valid index into the running-days
     * array.
     */
    public static int indexOfTodayInRunningArray(String day) {
        return Default.DAYSOFWEEK.indexOf(day);
    }

    /**
     * presentClasses is a flag string with one character per class, lined up by position with
     * Default.CLASSCODES and with seats. Only positions holding "1" are kept: "0101" maps
     * CLASSCODES[1] to seats[1] and CLASSCODES[3] to seats[3]. seats and CLASSCODES must reach the
     * highest "1" position, or get throws IndexOutOfBoundsException.
     */
    public static HashMap<String, String> generateClassToSeatsDict(String presentClasses, ArrayList<String> seats) {
        HashMap<String, String> classToSeats = new HashMap<>();
        for (int i = 0; i < presentClasses.length(); i++) {
            String classVal = "";
            // Both branches take the single character at i, since at the last index substring(i)
            // is one character too.
            if (i == presentClasses.length() - 1) {
                classVal = presentClasses.substring(i);
            } else {
                classVal = presentClasses.substring(i, i + 1);
            }
            if (classVal.equalsIgnoreCase("1")) {
                classToSeats.put(Default.CLASSCODES.get(i), seats.get(i));
            }
        }
        return classToSeats;
    }

    /**
     * Searches the parsed HTML with Jsoup selectors in a fixed order: h1, h2, h3, then the first
     * cell with class errorTextL11. It returns the first of these whose trimmed text is non-empty,
     * so a blank heading is passed over.
     */
    public static String getErrorFromDoc(Document doc) {
        String error = "";
        if (doc.select("h1").size() != 0) {
            error = doc.select("h1").first().text().trim();
            if (!error.equals("")) {
                return error;
            }
        }
        if (doc.select("h2").size() != 0) {
            error = doc.select("h2").first().text().trim();
            if (!error.equals("")) {
                return error;
            }
        }
        if (doc.select("h3").size() != 0) {
            error = doc.select("h3").first().text().trim();
            if (!error.equals("")) {
                return error;
            }
        }
        if (doc.select("td.errorTextL11").size() != 0) {
            error = doc.select("td.errorTextL11").first().text().trim();
            if (!error.equals("")) {
                return error;
            }
        }
        // Last resort: the first link whose text contains SORRY, and Jsoup's :contains ignores
        // case. Its text is returned even if blank, and "" comes back when nothing matched, so ""
        // means no error text was found.
        if (doc.select("a:contains(SORRY)").size() != 0) {
            error = doc.select("a:contains(SORRY)").first().text().trim();
        }
        return error;
    }

    /**
     * Error-style dialog with the localized "sorry" title and an OK button that only closes it.
     * Any exception while building or showing the dialog is printed and swallowed, so the caller
     * never sees a failure.
     */
    public static void showErrorAlertWithMessage(Context context, String message) {
        try{
            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(context.getString(R.string.string_sorry))
                    .setContentText(message)
                    .setConfirmText(context.getString(R.string.string_ok))
                    .show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same dialog as showErrorAlertWithMessage and swallows exceptions the same way.
     */
    public static void showServerErrorAlertWithMessage(Context context, String message) {
        try{
            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(context.getString(R.string.string_sorry))
                    .setContentText(message)
                    .setConfirmText(context.getString(R.string.string_ok))
                    .show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The same error dialog, with the fixed server_not_responding string as its body.
     */
    public static void showServerNotRespondingAlert(Context context) {
        try{
            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(context.getString(R.string.string_sorry))
                    .setContentText(context.getString(R.string.server_not_responding))
                    .setConfirmText(context.getString(R.string.string_ok))
                    .show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Warning-style variant with the same title. Unlike the error variants it has no try/catch, so
     * an exception from building or showing the dialog reaches the caller.
     */
    public static void showInfoAlertWithMessage(Context context, String message) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(context.getString(R.string.string_sorry))
                .setContentText(message)
                .setConfirmText(context.getString(R.string.string_ok))
                .show();
    }

    /**
     * okResponse is wired to dismiss, which a cancel also triggers, so it runs once on every way of
     * closing the dialog.
     */
    public static void showSuccessAlertWithMessage(Context context, String title, String message, final IRCTCDialogResponse response) {
        try {
            // The confirm label is the literal "OK", not the string_ok resource, so it is not
            // localized.
            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
            pDialog.setTitleText(title)
                    .setContentText(message)
                    .setConfirmText("OK");
            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // With a null response, closing the dialog has no further effect.
                    if (response != null) {
                        response.okResponse();
                    }
                }
            });
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * requestWindowFeature must run before setContentView, or the platform throws; the exception
     * would be caught and printed here. The dialog uses the custom theme and info layout, closes
     * on a tap outside and plays DialogAnimation.
     */
    public static void showMessageDialog(Context context, String message) {
        try {
            final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.info_dialog_layout);
            TextView txtView = (TextView) dialog.findViewById(R.id.textview_custom_info_text_dialog);
            txtView.setText(message);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts displays: the stored count, 0 when unset, is incremented before the dialog is built,
     * so the first call stores 1 and the count rises even if showing fails later. Both buttons
     * only dismiss the dialog.
     */
    public static void showRemoveAdsPopup(Context context) {
        int shownCount = StorageHelper.getIntObject("irctc_removeads_popup_shown", 0);
        StorageHelper.setIntObject("irctc_removeads_popup_shown", shownCount + 1);
        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_layout);
        TextView title = (TextView) dialog.findViewById(R.id.txtview_popup_title);
        title.setText("Don't want to see ads?");
        TextView message = (TextView) dialog.findViewById(R.id.txtview_message);
        message.setText("Enjoy a lifetime of ad-free usage by upgrading your app! You can also ic_remove_image ads later from the Settings menu.");
        Button btn = (Button) dialog.findViewById(R.id.btn_left);
        btn.setText("No thanks");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The btn variable is reused for the right button; the left button keeps the listener
        // already set on its own view.
        btn = (Button) dialog.findViewById(R.id.btn_right);
        btn.setText("Upgrade Now!");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_bounce;
        dialog.show();
    }

    /**
     * Two-button popup on the shared dialog_popup_layout. "Update Later" only dismisses. "Update
     * Now!" dismisses and, with a non-null response, calls okResponse 350 ms later. Back or an
     * outside tap just closes it, with no callback.
     */
    public static void showUpdatePopup(Context context, final IRCTCDialogResponse response) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_layout);
        TextView title = (TextView) dialog.findViewById(R.id.txtview_popup_title);
        title.setText("Update Available!");
        TextView message = (TextView) dialog.findViewById(R.id.txtview_message);
        message.setText("There is an update available on the play store. Please update to get the most up-to-date and accurate information!");
        Button btn = (Button) dialog.findViewById(R.id.btn_left);
        btn.setText("Update Later");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn = (Button) dialog.findViewById(R.id.btn_right);
        btn.setText("Update Now!");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null) {
                    // The Handler is bound to the looper of the thread running onClick, the main
                    // thread, so okResponse runs there. dismiss is called straight after posting,
                    // so the dialog is gone long before the 350 ms pass.
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            response.okResponse();
                            return true;
                        }
                    });
                    handler.sendEmptyMessageDelayed(1, 350);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Same popup with the roles swapped: the left "Invite Now!" is the positive button that fires
     * the delayed okResponse, and the right only dismisses. Here dismiss runs before the message
     * is posted.
     */
    public static void showInvitePopup(Context context, final IRCTCDialogResponse response) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_layout);
        TextView title = (TextView) dialog.findViewById(R.id.txtview_popup_title);
        title.setText("Invite Your Friends!");
        TextView message = (TextView) dialog.findViewById(R.id.txtview_message);
        message.setText("Enjoy using our app? Please invite your friends and share the love.");
        Button btn = (Button) dialog.findViewById(R.id.btn_left);
        btn.setText("Invite Now!");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (response != null) {
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            response.okResponse();
                            return  true;
                        }
                    });
                    handler.sendEmptyMessageDelayed(1, 350);
                }
            }
        });
        btn = (Button) dialog.findViewById(R.id.btn_right);
        btn.setText("Remind Me Later");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        // Stored as epoch milliseconds before the dialog shows, whatever the user picks, so it can
        // be compared with System.currentTimeMillis later.
        StorageHelper.setLongObject("time_last_shown_invite_popup", System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Yes/No popup with localized labels; only Yes calls okResponse, 350 ms after the tap. Nothing
     * is stored about whether it was shown or answered.
     */
    public static void showRateusPopup(Context context, final IRCTCDialogResponse response) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_layout);
        TextView title = (TextView) dialog.findViewById(R.id.txtview_popup_title);
        title.setText("Rate us 5 stars!");
        TextView message = (TextView) dialog.findViewById(R.id.txtview_message);
        message.setText("Please rate us 5 stars on the app store to get all the themes for free!\nContinue?");
        Button btn = (Button) dialog.findViewById(R.id.btn_left);
        btn.setText(context.getString(R.string.string_no));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn = (Button) dialog.findViewById(R.id.btn_right);
        btn.setText(context.getString(R.string.string_yes));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null) {
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            response.okResponse();
                            return  true;
                        }
                    });
                    handler.sendEmptyMessageDelayed(1, 350);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * The shown flag is set before the dialog is built, so it holds even if the user backs out.
     * The right button fires the delayed okResponse; the left only dismisses.
     */
    public static void showFacebookLikePopup(Context context, final IRCTCDialogResponse response) {
        StorageHelper.setBooleanObject("like_fb_popup_once_shown", true);
        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_layout);
        TextView title = (TextView) dialog.findViewById(R.id.txtview_popup_title);
        title.setText("Like our Facebook Page !");
        TextView message = (TextView) dialog.findViewById(R.id.txtview_message);
        message.setText("Please like our facebook page to get updates about our app and about Indian Railways!");
        Button btn = (Button) dialog.findViewById(R.id.btn_left);
        btn.setText("Not Now!");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn = (Button) dialog.findViewById(R.id.btn_right);
        btn.setText("Like Now!");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null) {
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            response.okResponse();
                            return true;
                        }
                    });
                    handler.sendEmptyMessageDelayed(1, 350);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Same flow as the popup above: a stored shown flag set up front, a delayed okResponse on the
     * right button and a plain dismiss on the left.
     */
    public static void showPersonalizeThemePopup(Context context, final IRCTCDialogResponse response) {
        StorageHelper.setBooleanObject("irctc_theme_popup_shown", true);
        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_layout);
        TextView title = (TextView) dialog.findViewById(R.id.txtview_popup_title);
        title.setText("Personalise your app !");
        TextView message = (TextView) dialog.findViewById(R.id.txtview_message);
        message.setText("You can personalise your app by choosing a theme of your liking from the app settings !");
        Button btn = (Button) dialog.findViewById(R.id.btn_left);
        btn.setText("Later!");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn = (Button) dialog.findViewById(R.id.btn_right);
        btn.setText("Do it Now!");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null) {
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            response.okResponse();
                            return true;
                        }
                    });
                    handler.sendEmptyMessageDelayed(1, 350);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Cancel only closes the chooser. Each language button stores "hindi" or "english" under
     * chosen_language, switches the locale and restarts activityClass, as the Hindi handler below
     * does.
     */
    public static void showLanguageSelectPopup(final Activity activity, final Class activityClass) {
        final Dialog dialog = new Dialog(activity, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_language);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button english = (Button) dialog.findViewById(R.id.btn_english);
        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button hindi = (Button) dialog.findViewById(R.id.btn_hindi);
        hindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Changes the process default locale and the app resources, persists the choice,
                // then relaunches activityClass and finishes the current activity. Restarting is
                // what makes the new strings take effect on screen.
                Locale locale = new Locale("hi");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                activity.getApplicationContext().getResources().updateConfiguration(config, null);
                StorageHelper.setStringObject("chosen_language", "hindi");
                Intent intent = new Intent(activity, activityClass);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        // def is found by btn_english, the same view as english, so this setOnClickListener
        // replaces the one set above. An English tap builds a Locale from the text en_US, stores
        // "english" and restarts like the Hindi handler.
        Button def = (Button) dialog.findViewById(R.id.btn_english);
        def.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Locale locale = new Locale("en_US");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                activity.getApplicationContext().getResources().updateConfiguration(config, null);
                StorageHelper.setStringObject("chosen_language", "english");
                Intent intent = new Intent(activity, activityClass);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_bounce;
        dialog.show();
    }

    /**
     * Saved schedules map a train number to that train's JSON. A fresh mutable map is returned
     * when nothing is stored, so callers can put into it directly.
     */
    public static Map<String, String> getSavedTrainSchedules() {
        Map<String, String> savedSchedules = new HashMap<>();
        String str = StorageHelper.getStringObject("irctc_saved_schedule_data");
        if (str != null && !str.isEmpty()) {
            Type schedulesDict = new TypeToken<HashMap<String, String>>(){}.getType();
            savedSchedules = new Gson().fromJson(str, schedulesDict);
        }
        return savedSchedules;
    }

    /**
     * Copies data into a new map and adds scheduleData under the "scheduleData" key, overriding
     * any entry of that name in data. The combined map is stored as JSON under trainNo, replacing
     * any earlier schedule for the same train.
     */
    public static void setSavedTrainSchedules(String trainNo, String scheduleData, Map<String, String> data) {
        Map<String, String> dict = getSavedTrainSchedules();
        Map<String, String> values = new HashMap<>();
        // Copying leaves the caller's data map unmodified.
        for (String key : data.keySet()) {
            values.put(key, data.get(key));
        }
        values.put("scheduleData", scheduleData);
        Gson gson = new Gson();
        Type stringdict = new TypeToken<HashMap<String, String>>(){}.getType();
        String combined = gson.toJson(values, stringdict);
        dict.put(trainNo, combined);
        String finalstr = gson.toJson(dict, stringdict);
        StorageHelper.setStringObject("irctc_saved_schedule_data", finalstr);
    }

    /**
     * Removing an unknown train changes nothing, but the map is rewritten either way. The
     * remaining map is returned for display.
     */
    public static Map<String, String> deleteSavedSchedule(String trainNo) {
        Map<String, String> dict = getSavedTrainSchedules();
        dict.remove(trainNo);
        Type stringDict = new TypeToken<HashMap<String, String>>(){}.getType();
        String str = new Gson().toJson(dict, stringDict);
        StorageHelper.setStringObject("irctc_saved_schedule_data", str);
        return dict;
    }

    /**
     * Turns a script-style response into JSON text. Everything before the first "rakes:" is
     * dropped, the pieces after each "rakes:" are joined, and each listed bare key is wrapped in
     * quotes: "x rakes:{curStn:\"ABC\"}" becomes "{\"curStn\":\"ABC\"}". Returns "" when the
     * marker is absent.
     */
    public static String getJsonFromTrainLiveStatusReponse(String response) {
        String result = "";
        String[] array = response.split("rakes:");
        if (array.length >= 2) {
            StringBuilder resultbuilder = new StringBuilder();
            for (int i = 1; i < array.length; i++) {
                String val = array[i];
                // The \b word boundaries make each rule match only a whole key, so the dep rule
                // leaves departed alone. Matching is case-sensitive, so the arr rule does not
                // touch actArr.
                val = val.replaceAll("\\bstartDate\\b", "\"startDate\"");
                val = val.replaceAll("\\bstartDayDiff\\b", "\"startDayDiff\"");
                val = val.replaceAll("\\bdeparted\\b", "\"departed\"");
                val = val.replaceAll("\\bcurStn\\b", "\"curStn\"");
                val = val.replaceAll("\\bterminated\\b", "\"terminated\"");
                val = val.replaceAll("\\bidMsg\\b", "\"idMsg\"");
                val = val.replaceAll("\\bcncldFrmStn\\b", "\"cncldFrmStn\"");
                val = val.replaceAll("\\bcncldToStn\\b", "\"cncldToStn\"");
                val = val.replaceAll("\\btotalJourney\\b", "\"totalJourney\"");
                val = val.replaceAll("\\blastUpdated\\b", "\"lastUpdated\"");
                val = val.replaceAll("\\bstations\\b", "\"stations\"");
                val = val.replaceAll("\\bstnCode\\b", "\"stnCode\"");
                val = val.replaceAll("\\bidTrnSch\\b", "\"idTrnSch\"");
                val = val.replaceAll("\\bactArr\\b", "\"actArr\"");
                val = val.replaceAll("\\bactDep\\b", "\"actDep\"");
                val = val.replaceAll("\\bdayCnt\\b", "\"dayCnt\"");
                val = val.replaceAll("\\bschArrTime\\b", "\"schArrTime\"");
                val = val.replaceAll("\\bschDepTime\\b", "\"schDepTime\"");
                val = val.replaceAll("\\bschDayCnt\\b", "\"schDayCnt\"");
                val = val.replaceAll("\\bdelayArr\\b", "\"delayArr\"");
                val = val.replaceAll("\\bdelayDep\\b", "\"delayDep\"");
                val = val.replaceAll("\\barr\\b", "\"arr\"");
                val = val.replaceAll("\\bdep\\b", "\"dep\"");
                val = val.replaceAll("\\bdistance\\b", "\"distance\"");
                val = val.replaceAll("\\bjourneyDate\\b", "\"journeyDate\"");
                val = val.replaceAll("\\bactArrDate\\b", "\"actArrDate\"");
                val = val.replaceAll("\\bactDepDate\\b", "\"actDepDate\"");
                val = val.replaceAll("\\bdayDiff\\b", "\"dayDiff\"");
                val = val.replaceAll("\\bstoppingStn\\b", "\"stoppingStn\"");
                val = val.replaceAll("\\bdvrtdStn\\b", "\"dvrtdStn\"");
                val = val.replaceAll("\\btravelled\\b", "\"travelled\"");
                val = val.replaceAll("\\bupdWaitngArr\\b", "\"updWaitngArr\"");
                val = val.replaceAll("\\bupdWaitngDep\\b", "\"updWaitngDep\"");
                val = val.replaceAll("\\bpfNo\\b", "\"pfNo\"");
                val = val.replaceAll("\\btotalLateMins\\b", "\"totalLateMins\"");
                val = val.replaceAll("\\bisRunningDataAvailable\\b", "\"isRunningDataAvailable\"");
                resultbuilder.append(val);
            }
            result = resultbuilder.toString();
        }
        return result;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a fixed folder under /sdcard, creating the
     * folder if needed, named IMG_ plus timestamp plus a random int, which can be negative and put
     * a "-" in the name. Returns null when bmp is null or the folder cannot be made. Otherwise it
     * returns the File even if writing failed, because the exception is only printed.
     */
    private static File saveBitmapToFile(Bitmap bmp) {
        File imageFile = null;
        if (bmp != null) {
            File imageFileFolder = new File("/sdcard/", "IRCTC");
            if (imageFileFolder.exists() || imageFileFolder.mkdirs()) {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                Random generator = new Random();
                String random = String.valueOf(generator.nextInt());
                imageFile = new File(imageFileFolder.getPath() + File.separator + "IMG_" + timeStamp + "_" + random + ".jpg");
                // try-with-resources closes the stream on success and on failure.
                try (FileOutputStream out = new FileOutputStream(imageFile)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e("bmp", "bmp is null");
        }
        return imageFile;
    }

    /**
     * Writes response as UTF-8 to baseName + timestamp + ".txt" in the same folder. The timestamp
     * has one-second resolution and no random part, so two calls with the same baseName in one
     * second write one file, the later call truncating the earlier. A null or empty response
     * writes nothing and returns null.
     */
    public static File saveTextToFile(String baseName, String response) {
        File textFile = null;
        if (response != null && !response.isEmpty()) {
            File folder = new File("/sdcard/", "IRCTC");
            if (folder.exists() || folder.mkdirs()) {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                textFile = new File(folder.getPath() + File.separator + baseName + timeStamp + ".txt");
                try (FileOutputStream out = new FileOutputStream(textFile)) {
                    out.write(response.getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e("bmp", "bmp is null");
        }
        return textFile;
    }

    /**
     * Passengers are a JSON array of strings, each itself a JSON object; deletePassenger reads
     * irctc_name, irctc_age and irctc_gender from them. Entries are appended without
     * deduplication. The stored value is expected to be non-null, and an empty one starts a fresh
     * list.
     */
    public static void savePassengerData(String data) {
        String previous = StorageHelper.getStringObject("irctc_saved_passengers");
        ArrayList<String> array = new ArrayList<>();
        if (previous.isEmpty()) {
            array = new ArrayList<>();
        } else {
            Type passengerType = new TypeToken<ArrayList<String>>(){}.getType();
            array = new Gson().fromJson(previous, passengerType);
            if (array == null || array.isEmpty()) {
                array = new ArrayList<>();
            }
        }
        array.add(data);
        Type passengerType = new TypeToken<ArrayList<String>>(){}.getType();
        String json = new Gson().toJson(array, passengerType);
        StorageHelper.setStringObject("irctc_saved_passengers", json);
    }

    /**
     * An empty stored value, or one that decodes to null or to an empty list, gives a new empty
     * list.
     */
    public static ArrayList<String> getSavedPassengers() {
        String previous = StorageHelper.getStringObject("irctc_saved_passengers");
        Type passengerType = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> array = new ArrayList<>();
        if (previous.isEmpty()) {
            array =  new ArrayList<>();
        } else {
            array = new Gson().fromJson(previous, passengerType);
            if (array == null || array.isEmpty()) {
                array = new ArrayList<>();
            }
        }
        return array;
    }

    /**
     * key must be the passenger's name, age and gender joined with no separator: name "A", age
     * "30" and gender "M" give "A30M". Keys are compared ignoring case and only the first match is
     * removed. A missing field becomes the text "null" through String.format.
     */
    public static void deletePassenger(String key) {
        String previous = StorageHelper.getStringObject("irctc_saved_passengers");
        if (!previous.isEmpty()) {
            Type passengerType = new TypeToken<ArrayList<String>>() {}.getType();
            ArrayList<String> array = new Gson().fromJson(previous, passengerType);
            if (array != null && !array.isEmpty()) {
                int index = -1;
                for (int i = 0; i < array.size(); i++) {
                    String str = array.get(i);
                    Type type = new TypeToken<HashMap<String, String>>(){}.getType();
                    HashMap<String, String> dict = new Gson().fromJson(str, type);
                    String val = String.format("%s%s%s", dict.get("irctc_name"), dict.get("irctc_age"), dict.get("irctc_gender"));
                    if (val.equalsIgnoreCase(key)) {
                        Log.e("delete", "find index");
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    array.remove(index);
                }
                // Rewritten even when no entry matched.
                Type type = new TypeToken<ArrayList<String>>(){}.getType();
                previous = new Gson().toJson(array, type);
                StorageHelper.setStringObject("irctc_saved_passengers", previous);
            }
        }
    }

    /**
     * Returns class codes in Default.CLASSCODES order, not in classesDict's order, keeping those
     * whose value is non-blank; keys in classesDict that are not in CLASSCODES are ignored.
     */
    public static ArrayList<String> classesArray(Map<String, String> classesDict) {
        ArrayList<String> array = new ArrayList<>();
        for (int i = 0; i < Default.CLASSCODES.size(); i++) {
            String val = classesDict.get(Default.CLASSCODES.get(i));
            if (val != null && !val.trim().isEmpty()) {
                array.add(Default.CLASSCODES.get(i));
            }
        }
        return array;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as unavailable; a
     * network that is present but not yet connected also counts as unavailable.
     */
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the application context, so it needs no activity.
     */
    public static boolean isNetworkProviderEnabled() {
        LocationManager service = (LocationManager) IRCTCApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }

    public static boolean isGPSProviderEnabled() {
        LocationManager service = (LocationManager) IRCTCApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    /**
     * True if either the network or the GPS provider is on; the Activity overload below reads the
     * secure settings instead.
     */
    public static boolean isLocationEnabled() {
        if (isNetworkProviderEnabled()||isGPSProviderEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Not cancelable: the user must press Yes, which opens the system location settings screen, or
     * No, which cancels. Either button also closes the dialog.
     */
    public static void buildAlertMessageNoGps(final Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.location_disabled)).setCancelable(false)
                .setPositiveButton(context.getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(context.getString(R.string.string_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same shape for sound: Yes opens the sound settings screen, and soundMode is inserted into
     * the message as given.
     */
    public static void buildSoundDisabledMessage(final Context context, String soundMode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Your phone is currently on " + soundMode +
                " mode. Please turn on Notification sounds in Settings to enable the alarm.").setCancelable(false)
                .setPositiveButton( context.getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        context.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
                    }
                })
                .setNegativeButton(context.getString(R.string.string_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static ArrayList<String> trackedPNRs() {
        return StorageHelper.getArrayListObject("irctc_tracked_pnr");
    }

    /**
     * A PNR counts as saved when its stored Status is non-blank. This reads the raw store, so a
     * stale record that getSavedPNRs has not yet pruned still counts.
     */
    public static boolean isPNRSaved(String pnrNo) {
        String status = Helpers.getStatusForPNR(pnrNo);
        if (status != null && status.trim().length() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the PNR only if it has no saved status and is not already tracked, so the list holds no
     * duplicates and no saved PNRs. The list is written back in every case, so a missing list is
     * stored as an empty one.
     */
    public static void trackPNRIfNotSaved(String pnrNo) {
        ArrayList<String> trackedPNRS = StorageHelper.getArrayListObject("irctc_tracked_pnr");
        if (trackedPNRS == null ) {
            trackedPNRS = new ArrayList<>();
        }
        if (!Helpers.isPNRSaved(pnrNo) && !trackedPNRS.contains(pnrNo)) {
            trackedPNRS.add(pnrNo);
        }
        StorageHelper.setArrayListObject("irctc_tracked_pnr", trackedPNRS);

    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry; nothing is written when no list
     * is stored.
     */
    public static void deleteTrackedPNR(String pnr) {
        ArrayList<String> trackedPNRS = StorageHelper.getArrayListObject("irctc_tracked_pnr");
        if (trackedPNRS != null) {
            trackedPNRS.remove(pnr);
            StorageHelper.setArrayListObject("irctc_tracked_pnr", trackedPNRS);
        }
    }

    /**
     * The chosen background theme, a drawable id; main_bg until one is chosen.
     */
    public static int getThemeInfo() {
        return StorageHelper.getIntObject("irctc_theme_info", R.drawable.main_bg);
    }

    public static void setThemeInfo(int themeDrawableId) {
        StorageHelper.setIntObject("irctc_theme_info", themeDrawableId);
    }

    /**
     * From API 19 it reads LOCATION_MODE. If that setting is missing, mode stays LOCATION_MODE_OFF
     * and the method returns false. Older versions treat a non-empty allowed-providers string as
     * enabled.
     */
    public static boolean isLocationEnabled(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Shows a fragment (a dialog fragment, say) even after the activity's state was saved, when a
     * plain commit would throw.
     */
    public static void showFragmentStateLoss(FragmentManager fragmentManager, Fragment fragment, String tag) {
        fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }
}
