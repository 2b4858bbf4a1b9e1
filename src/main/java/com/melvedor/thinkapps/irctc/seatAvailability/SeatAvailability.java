package com.melvedor.thinkapps.irctc.seatAvailability;

import android.support.annotation.Keep;

/**
 * The seat availability answer that RailwayResource sends as Gson JSON. The field names are the
 * keys its readers use: trainName, date, station, class1, class2 and availData.
 */
@Keep
public class SeatAvailability {

    private String trainName;
    private String date;
    private String station;
    private String class1;
    private String class2;
    private SeatAvailData[] availData;

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public void setClass1(String class1) {
        this.class1 = class1;
    }

    public void setClass2(String class2) {
        this.class2 = class2;
    }

    public SeatAvailData[] getAvailData() {
        return availData;
    }

    public void setAvailData(SeatAvailData[] availData) {
        this.availData = availData;
    }
}
