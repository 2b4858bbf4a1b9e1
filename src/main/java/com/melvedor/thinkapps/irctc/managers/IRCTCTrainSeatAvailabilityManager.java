package com.melvedor.thinkapps.irctc.managers;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.models.IRCTCSeatAvailabilityData;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the day rows of a seat availability answer (the JSON RailwayResource sends).
 */
@Keep
public class IRCTCTrainSeatAvailabilityManager {

    /**
     * Returns the "availData" entries in order. Throws JSONException when the key is missing;
     * every caller checks for it first.
     */
    public static ArrayList<IRCTCSeatAvailabilityData> getSeatAvailabilityData(JSONObject jsonObject) throws JSONException {
        JSONArray availData = jsonObject.getJSONArray("availData");
        Type type = new TypeToken<ArrayList<IRCTCSeatAvailabilityData>>() {
        }.getType();
        return new Gson().fromJson(availData.toString(), type);
    }
}
