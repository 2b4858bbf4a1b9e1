package com.melvedor.thinkapps.irctc.currentbooking;

import android.support.annotation.Keep;

/**
 * One train row of the current booking availability page. Built by
 * IRCTCCurrentBookingViewActivity and passed as Gson JSON ("current_avail") to the result screen.
 */
@Keep
public class IRCTCCurrentBookingData {

    /**
     * "NAME(NUMBER)".
     */
    private String trainName;
    private String source;
    private String departureTime;
    private String destination;
    /**
     * The seven class availabilities, in the page's column order.
     */
    private String[] seats;

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String[] getSeats() {
        return seats;
    }

    public void setSeats(String[] seats) {
        this.seats = seats;
    }
}
