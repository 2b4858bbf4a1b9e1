package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

/**
 * One day of seat availability. Read by Gson from the "availData" entries that RailwayResource
 * writes from seatAvailability.SeatAvailData, so the field names are the same keys. The second
 * class may be absent (null).
 */
@Keep
public class IRCTCSeatAvailabilityData {

    private String date;
    private String class1Availability;
    private String class2Availability;

    public String getDate() {
        return date;
    }

    public String getClass1Availability() {
        return class1Availability;
    }

    public String getClass2Availability() {
        return class2Availability;
    }
}
