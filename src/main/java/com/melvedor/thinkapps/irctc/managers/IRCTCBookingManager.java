/*
 * Holds one booking draft as a single shared instance that getManagerInstatnce creates on first
 * use. setExpressBookDataWithParams fills the journey fields, while addPassenger and
 * removePassenger maintain the list of chosen passengers. resetBookingDetails blanks only the
 * journey strings and leaves that list as it is. Passengers are matched on name, age and gender,
 * ignoring case.
 */
package com.melvedor.thinkapps.irctc.managers;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.melvedor.thinkapps.irctc.helpers.Helpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Booking helpers
 */

@Keep
public class IRCTCBookingManager {

    /**
     * Created on the first getManagerInstatnce call; every later call returns this same object, so
     * all callers share one booking.
     */
    private static IRCTCBookingManager manager;

    private String trainNumber;
    private String fromStation;
    private String toStation;
    private String journeyDate;
    private String journeyClass;
    private String quota;
    /**
     * Each entry must hold the keys "irctc_name", "irctc_age" and "irctc_gender", because
     * removePassenger and isCheckedPassenger read all three from every stored entry.
     */
    private ArrayList<HashMap<String,String>> passengerArray = new ArrayList<>();

    private IRCTCBookingManager () {
        resetBookingDetails();
    }

    public static IRCTCBookingManager getManagerInstatnce() {

        if (manager == null) {
            manager = new IRCTCBookingManager();
        }

        return manager;
    }

    /**
     * Sets each journey field to an empty string; passengerArray is not cleared here.
     */
    public void resetBookingDetails() {

        trainNumber = "";
        fromStation = "";
        toStation = "";
        journeyClass = "";
        quota = "";
        journeyDate = "";
    }

    public void setExpressBookDataWithParams(String trainNumber, String fromStationCode, String toStationCode, String journeyClass, String packedJourneyDate, String quota) {

        this.trainNumber = trainNumber;
        // Stores the station as "<name> - <code>": the name comes from
        // Helpers.justStationNameFromCode and the code is appended after the dash, so a code X
        // becomes "<name> - X".
        this.fromStation = String.format("%s - %s", Helpers.justStationNameFromCode(fromStationCode), fromStationCode);
        this.toStation = String.format("%s - %s", Helpers.justStationNameFromCode(toStationCode), toStationCode);
        this.journeyClass = journeyClass;
        this.quota = quota;

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Gson gson = new Gson();
        // packedJourneyDate is a Gson JSON form of a GregorianCalendar; it is rebuilt and then
        // rewritten as day-month-year with dashes and zero padding, so the fifth day of the third
        // month gives "05-03-" followed by the year.
        Calendar calendar = gson.fromJson(packedJourneyDate, GregorianCalendar.class);
        this.journeyDate = dateFormatter.format(calendar.getTime());
    }

    public ArrayList<HashMap<String,String>> getPassengerArray() {
        // Returns the stored list itself, so a caller that edits it changes the booking's
        // passengers.
        return passengerArray;
    }

    public void addPassenger(HashMap<String,String> passengerInfo) {
        passengerArray.add(passengerInfo);
    }

    public void removePassenger(HashMap<String,String> passengerInfo) {

        int index=-1;

        // Stops at the first matching entry, so if the same passenger was added twice, only one
        // copy is removed.
        for (int i=0; i<passengerArray.size(); i++) {

            HashMap<String,String> passenger = passengerArray.get(i);
            if (passenger.get("irctc_name").equalsIgnoreCase(passengerInfo.get("irctc_name")) && passenger.get("irctc_age").equalsIgnoreCase(passengerInfo.get("irctc_age")) && passenger.get("irctc_gender").equalsIgnoreCase(passengerInfo.get("irctc_gender"))) {

                index = i;
                break;
            }
        }

        if (index != -1) {
            passengerArray.remove(index);
        }
    }

    /**
     * Returns true as soon as any stored passenger matches on the same three fields that
     * removePassenger compares.
     */
    public boolean isCheckedPassenger(HashMap<String,String> passengerInfo) {

        boolean isChecked = false;

        for (int i=0; i<passengerArray.size(); i++) {

            HashMap<String,String> passenger = passengerArray.get(i);
            if (passenger.get("irctc_name").equalsIgnoreCase(passengerInfo.get("irctc_name")) && passenger.get("irctc_age").equalsIgnoreCase(passengerInfo.get("irctc_age")) && passenger.get("irctc_gender").equalsIgnoreCase(passengerInfo.get("irctc_gender"))) {

                isChecked = true;
                break;
            }
        }

        return isChecked;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getFromStation() {
        return fromStation;
    }

    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    public String getToStation() {
        return toStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }

    public String getJourneyDate() {
        return journeyDate;
    }

    public void setJourneyDate(String journeyDate) {
        this.journeyDate = journeyDate;
    }

    public String getJourneyClass() {
        return journeyClass;
    }

    public void setJourneyClass(String journeyClass) {
        this.journeyClass = journeyClass;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }
}
