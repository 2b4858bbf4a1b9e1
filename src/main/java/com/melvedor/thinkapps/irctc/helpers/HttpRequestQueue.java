package com.melvedor.thinkapps.irctc.helpers;

import android.content.Context;

import com.a.a.a.j;
import com.a.a.k;
import com.a.a.l;

/**
 * Lazily created single shared queue.
 */
public class HttpRequestQueue{

    private static HttpRequestQueue shttpRequestQueue;
    private l mRequestQueue;

    private HttpRequestQueue(Context context) {
        // The application context is used so the queue does not keep an activity alive.
        mRequestQueue = j.a(context.getApplicationContext());
    }

    public static HttpRequestQueue getInstance(Context context) {
        if (shttpRequestQueue == null) {
            shttpRequestQueue = new HttpRequestQueue(context);
        }
        return shttpRequestQueue;
    }

    public <T> void addToRequestQueue(k<T> req) {
        mRequestQueue.a(req);
    }

    /**
     * The filter accepts every request, so everything queued is cancelled.
     */
    public void cancellAll() {
        mRequestQueue.a(new l.a_2() {
            @Override
            public boolean apply(k<?> request) {
                return true;
            }
        });
    }
}
