package com.melvedor.thinkapps.irctc.DestinationAlarm;

/**
 * A station's position, stored with its Geotification as Gson JSON.
 */
public class Coordinate {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
