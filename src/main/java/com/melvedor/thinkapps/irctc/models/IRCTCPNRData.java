package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

/**
 * One passenger row of a PNR. Filled by Gson from the "pnrData" array that RailwayResourcePNR
 * writes, so the field names are its JSON keys.
 */
@Keep
public class IRCTCPNRData {

    private String passenger;
    private String bookingStatus;
    private String currentStatus;

    public String getPassenger() {
        return passenger;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }
}
