package com.melvedor.thinkapps.irctc.managers;

import android.net.Uri;
import android.support.annotation.Keep;
import android.util.Log;

/**
 * Helpers for ordering food
 */

@Keep
public class IRCTCFoodOrderManager {

    /**
     * generate the order-URL for given train
     * @param trainName The string that will be scraped for train-number
     * @return generated url
     */
    public static String foodOrderURIForTrain(String trainName) {

        // The train number is the text before the first hyphen, trimmed, so "12345 - Some Express"
        // gives "12345". With no hyphen, or one at index 0, the whole name is used unchanged.
        String trainNumString;
        int indexOfHyphen = trainName.indexOf("-");
        if (indexOfHyphen > 0) {
            trainNumString = trainName.substring(0, indexOfHyphen).trim();
        } else {
            trainNumString = trainName;
        }

        String getURLString = "https://omitra.in/services/FoodOnPnr.html";
        // appendQueryParameter percent-encodes each value, so values with spaces or symbols stay
        // valid in the URL.
        Uri fullURI = Uri.parse(getURLString).buildUpon()
                .appendQueryParameter("p_name", "YOUR_PARTNER_NAME")
                .appendQueryParameter("p_token", "YOUR_PARTNER_TOKEN")
                .appendQueryParameter("p_source", "android_app")
                .appendQueryParameter("train_no", trainNumString).build();

        String usableURL = fullURI.toString();
        // the full URL carries the partner token, so only the base URL is logged
        Log.e("food url", getURLString);
        return usableURL;
    }

    /**
     * generate the order-URL for given PNR
     * @param pnr passed PNR number string
     * @return generated url
     */
    public static String foodOrderURIForPNR(String pnr) {

        String getURLString = "https://omitra.in/services/FoodOnPnr.html";
        // Non-digits are stripped from the PNR, so "PNR 123-456" gives "123456". With no digits,
        // an empty value is sent.
        Uri fullURI = Uri.parse(getURLString).buildUpon()
                .appendQueryParameter("p_name", "YOUR_PARTNER_NAME")
                .appendQueryParameter("p_token", "YOUR_PARTNER_TOKEN")
                .appendQueryParameter("p_source", "android_app")
                .appendQueryParameter("pnr", pnr.replaceAll("[^0-9]", "")).build();

        String usableURL = fullURI.toString();
        // the full URL carries the partner token, so only the base URL is logged
        Log.e("food url", getURLString);
        return usableURL;
    }
}
