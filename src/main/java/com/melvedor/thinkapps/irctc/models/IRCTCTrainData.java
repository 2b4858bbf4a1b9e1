/*
 * A mutable holder that is filled through setters and read through getters. No method does more
 * than store or return one field. The text fields and fares have defaults, while classesDict,
 * seats, classToSeatDict and selectedQuota start null and only change when their setters run, so
 * any reader of those four must handle null.
 */
package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Map;

/**
 * One train of a "trains between stations" answer, filled by IRCTCFindTrainsManager.getTrainsData.
 * Text values start as "" and fares as an empty list, so a key missing from the answer never
 * gives null. Stations are "Name (CODE)". seats holds nine slots in Default.CLASSCODES order and
 * stays null until seat availability is first fetched.
 */
@Keep
public class IRCTCTrainData {

    private String trainNumber = "";
    private String trainName = "";
    private String originStation = "";
    private String destinationStation = "";
    private String departureTime = "";
    private String arrivalTime = "";
    private String daysOfWeek = "";
    private String classes = "";
    private String distance = "";
    private String duration = "";
    private String avgSpeed = "";
    private String pantry = "";
    private String trainType = "";
    /**
     * getFares returns this list itself, not a copy, so items a caller adds or removes change this
     * train's fares.
     */
    private ArrayList<String> fares = new ArrayList<>();
    /**
     * Null until setClassesDict is called; the map passed is kept as is, not copied.
     */
    private Map<String, String> classesDict;
    /**
     * The list passed to setSeats is kept and returned as is, so the caller who builds it must
     * keep the nine-slot order.
     */
    private ArrayList<String> seats;
    /**
     * Like classesDict, this stays null until its setter runs and holds the caller's map itself.
     */
    private Map<String, String> classToSeatDict;
    /**
     * There is no default quota; this stays null until setSelectedQuota is called.
     */
    private String selectedQuota;

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getOriginStation() {
        return originStation;
    }

    public void setOriginStation(String originStation) {
        this.originStation = originStation;
    }

    public String getDestinationStation() {
        return destinationStation;
    }

    public void setDestinationStation(String destinationStation) {
        this.destinationStation = destinationStation;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getPantry() {
        return pantry;
    }

    public void setPantry(String pantry) {
        this.pantry = pantry;
    }

    /**
     * trainType has a setter but no getter in this class, so here the value is only stored.
     */
    public void setTrainType(String trainType) {
        this.trainType = trainType;
    }

    public ArrayList<String> getFares() {
        return fares;
    }

    /**
     * The empty-list default holds only until this is called, because the list passed replaces it
     * as is.
     */
    public void setFares(ArrayList<String> fares) {
        this.fares = fares;
    }

    public Map<String, String> getClassesDict() {
        return classesDict;
    }

    public void setClassesDict(Map<String, String> classesDict) {
        this.classesDict = classesDict;
    }

    public ArrayList<String> getSeats() {
        return seats;
    }

    /**
     * Replaces the whole list instead of updating slots, so a partly filled list passed here
     * becomes the train's seats.
     */
    public void setSeats(ArrayList<String> seats) {
        this.seats = seats;
    }

    public Map<String, String> getClassToSeatDict() {
        return classToSeatDict;
    }

    public void setClassToSeatDict(Map<String, String> classToSeatDict) {
        this.classToSeatDict = classToSeatDict;
    }

    public String getSelectedQuota() {
        return selectedQuota;
    }

    public void setSelectedQuota(String selectedQuota) {
        this.selectedQuota = selectedQuota;
    }
}
