package com.melvedor.thinkapps.irctc.DestinationAlarm;

/**
 * One saved destination alarm, kept as a Gson list under "irctc_saved_destination_alarm". The
 * note is also the geofence request id, so GeofenceTransitionIntentService gets it back as the
 * alarm message. radius is in metres.
 */
public class Geotification {

    private boolean alarmon;
    private Coordinate coordinate;
    private int eventType;
    private String triggerMessage;
    private int radius;
    private String note;
    private String station;

    public boolean isAlarmon() {
        return alarmon;
    }

    public void setAlarmon(boolean alarmon) {
        this.alarmon = alarmon;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setTriggerMessage(String triggerMessage) {
        this.triggerMessage = triggerMessage;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }
}
