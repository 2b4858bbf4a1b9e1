/*
 * Reads the saved notification times from storage under the key IRCTC_SAVED_NEWS_NOTIFS and turns
 * the stored JSON text into a list of calendars with Gson, through one lazily created shared
 * instance.
 */
package com.melvedor.thinkapps.irctc.managers;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.GregorianCalendar;

@Keep
public class IRCTCNotifManager {

    private static IRCTCNotifManager manager = null;

    /** Shared Instance */
    public static IRCTCNotifManager getInstance(){

        if (manager == null)
            manager = new IRCTCNotifManager();
        return manager;
    }

    private IRCTCNotifManager(){

    }

    public ArrayList<GregorianCalendar> getSavedNotifs() {

        String array = StorageHelper.getStringObject("IRCTC_SAVED_NEWS_NOTIFS");
        ArrayList<GregorianCalendar> notifs = null;

        // A null or empty stored string skips parsing, so callers get null rather than an empty
        // list.
        if (array != null && !array.isEmpty()) {
            Type listType = new TypeToken<ArrayList<GregorianCalendar>>() {}.getType();
            notifs = new Gson().fromJson(array, listType);
        }
        return notifs;
    }
}
