package com.melvedor.thinkapps.irctc.fareenquiry;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The fare answer that FareRailwayResource sends as Gson JSON: trainName, date, station, class
 * and fareData. The class label is written under "class", the key both readers use.
 */
@Keep
public class FareEnquiry {

    private String trainName;
    private String date;
    private String station;
    @SerializedName("class")
    private String clazz;
    private FareData[] fareData;

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public FareData[] getFareData() {
        return fareData;
    }

    public void setFareData(FareData[] fareData) {
        this.fareData = fareData;
    }
}
