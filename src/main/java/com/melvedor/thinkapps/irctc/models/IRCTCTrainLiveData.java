package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

/**
 * One fare row, read by Gson from the "fareData" array that FareRailwayResource writes from
 * fareenquiry.FareData, so the fields are its keys "name" and "value".
 */
@Keep
public class IRCTCTrainLiveData {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
