package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

/**
 * One station of a train schedule, read by Gson from the "scheduleData" array of the schedule
 * service, so the field names are its JSON keys. stationName is "Name (CODE)"; arrivalTime is
 * "Source" at the first station and departureTime "Destn" at the last. All values are text, as
 * the screens put them straight into TextViews.
 */
@Keep
public class IRCTCTrainScheduleData {

    private String stationName;
    private String arrivalTime;
    private String departureTime;
    private String distance;
    private String day;
    private String avgDelay;
    private String platform;

    public String getStationName() {
        return stationName;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getDay() {
        return day;
    }

    public String getAvgDelay() {
        return avgDelay;
    }

    public String getPlatform() {
        return platform;
    }
}
