/*
 * Holds one station's entry in a train's live running data: station name, scheduled and actual
 * arrival and departure times, arrival and departure delays, and platform, all as strings, with
 * three flags for departure, arrival and a waiting update. It is a plain Serializable bean with a
 * getter and setter per field and no logic of its own, so any parsing or formatting of the times
 * happens in the code that fills or reads it.
 */
package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Train Position Station Class
 */
@Keep
public class IRCTCNewTrainLiveData implements Serializable {

    /**
     * Every text field starts as null until its setter is called, so readers must handle a missing
     * time, delay or platform.
     */
    private String stationName;
    private String scheduledDepartureTime;
    private String scheduledArrivalTime;
    private String actualDepartureTime;
    private String actualArrivalTime;
    private String delayArrival;
    private String delayDeparture;
    private String platform;

    /**
     * The flags start false, so a new instance reads as not departed, not arrived and with no
     * update waiting until a setter changes them.
     */
    private boolean hasDeparted = false;
    private boolean hasArrived = false;
    private boolean updateWaiting = false;

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getScheduledDepartureTime() {
        return scheduledDepartureTime;
    }

    public void setScheduledDepartureTime(String scheduledDepartureTime) {
        this.scheduledDepartureTime = scheduledDepartureTime;
    }

    public String getScheduledArrivalTime() {
        return scheduledArrivalTime;
    }

    public void setScheduledArrivalTime(String scheduledArrivalTime) {
        this.scheduledArrivalTime = scheduledArrivalTime;
    }

    public String getActualDepartureTime() {
        return actualDepartureTime;
    }

    public void setActualDepartureTime(String actualDepartureTime) {
        this.actualDepartureTime = actualDepartureTime;
    }

    public String getActualArrivalTime() {
        return actualArrivalTime;
    }

    public void setActualArrivalTime(String actualArrivalTime) {
        this.actualArrivalTime = actualArrivalTime;
    }

    public String getDelayArrival() {
        return delayArrival;
    }

    public void setDelayArrival(String delayArrival) {
        this.delayArrival = delayArrival;
    }

    public String getDelayDeparture() {
        return delayDeparture;
    }

    public void setDelayDeparture(String delayDeparture) {
        this.delayDeparture = delayDeparture;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isHasDeparted() {
        return hasDeparted;
    }

    public void setHasDeparted(boolean hasDeparted) {
        this.hasDeparted = hasDeparted;
    }

    public boolean isHasArrived() {
        return hasArrived;
    }

    public void setHasArrived(boolean hasArrived) {
        this.hasArrived = hasArrived;
    }

    public boolean isUpdateWaiting() {
        return updateWaiting;
    }

    public void setUpdateWaiting(boolean updateWaiting) {
        this.updateWaiting = updateWaiting;
    }

}
