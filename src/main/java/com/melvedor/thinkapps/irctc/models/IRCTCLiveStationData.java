/*
 * A plain holder of one train's timings at a station, filled through setters and read through
 * getters. Gson reads and writes the private fields by name, so renaming a field changes the key
 * in the JSON passed as "liveStations", and the reader and writer must change together.
 */
package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

/**
 * One train at a station on the live station board. Built by IRCTCLiveStationActivity and passed
 * as Gson JSON ("liveStations") to the results screen.
 */
@Keep
public class IRCTCLiveStationData {

    /**
     * No field has a default value, so any value never set, or any key absent from the JSON, reads
     * back as null.
     */
    private String trainName;
    private String scheduledArrivalTime;
    private String scheduledDepartureTime;
    /**
     * Estimated times are kept apart from the scheduled times above, so the screen can show both.
     * Each value is stored as given text, with no parsing or checks.
     */
    private String estimatedArrivalTime;
    private String estimatedDepartureTime;
    /**
     * The delays are text and are set apart from each other, so an arrival delay can be present
     * while the departure delay is null.
     */
    private String delayArrival;
    private String delayDeparture;
    /**
     * The platform is text, so a value that is not a plain number still fits.
     */
    private String platformNo;

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getScheduledArrivalTime() {
        return scheduledArrivalTime;
    }

    public void setScheduledArrivalTime(String scheduledArrivalTime) {
        this.scheduledArrivalTime = scheduledArrivalTime;
    }

    public String getScheduledDepartureTime() {
        return scheduledDepartureTime;
    }

    public void setScheduledDepartureTime(String scheduledDepartureTime) {
        this.scheduledDepartureTime = scheduledDepartureTime;
    }

    public String getEstimatedArrivalTime() {
        return estimatedArrivalTime;
    }

    public void setEstimatedArrivalTime(String estimatedArrivalTime) {
        this.estimatedArrivalTime = estimatedArrivalTime;
    }

    public String getEstimatedDepartureTime() {
        return estimatedDepartureTime;
    }

    public void setEstimatedDepartureTime(String estimatedDepartureTime) {
        this.estimatedDepartureTime = estimatedDepartureTime;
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

    public String getPlatformNo() {
        return platformNo;
    }

    public void setPlatformNo(String platformNo) {
        this.platformNo = platformNo;
    }
}
