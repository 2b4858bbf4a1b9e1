package com.melvedor.thinkapps.irctc.seatAvailability;

import android.support.annotation.Keep;

/**
 * One day of the seat availability answer (an "availData" entry). The keys are read back as
 * models.IRCTCSeatAvailabilityData.
 */
@Keep
public class SeatAvailData {

    private String date;
    private String class1Availability;
    private String class2Availability;

    public void setDate(String date) {
        this.date = date;
    }

    public void setClass1Availability(String class1Availability) {
        this.class1Availability = class1Availability;
    }

    public void setClass2Availability(String class2Availability) {
        this.class2Availability = class2Availability;
    }
}
