package com.melvedor.thinkapps.irctc.models;

import android.support.annotation.Keep;

/**
 * One day's entry of the database's "push_list": date as yyyyMMdd and the number of pushes
 * received that day. Written through the getters, keys "date" and "count".
 */
@Keep
public class Push {

    private String date;
    private long count;

    public Push() {
    }

    public Push(String date, long count) {
        this.date = date;
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public long getCount() {
        return count;
    }
}
