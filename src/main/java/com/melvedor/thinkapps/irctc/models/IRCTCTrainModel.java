/*
 * Supplies the list of train data entries from an asset array through a shared instance that holds
 * no state.
 */
package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

import com.melvedor.thinkapps.irctc.helpers.Helpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/** Train Model
 *
 */

@Keep
public class IRCTCTrainModel implements Serializable {

    private static IRCTCTrainModel trainModel = null;

    /** Shared Instance */
    public static IRCTCTrainModel getInstance(){

        if (trainModel == null)
            trainModel = new IRCTCTrainModel();
        return trainModel;
    }

    private IRCTCTrainModel(){}

    /**
     * List of Train Data, freshly loaded on each call
     */
    public ArrayList<String> trainsData() {

        // Nothing is cached, so each call reads the asset again and returns a new list that the
        // caller may change without affecting others.
        String[] trainsArray = Helpers.getArrayFromAsset("array_trains_data");
        return new ArrayList<String>(Arrays.asList(trainsArray));
    }
}
