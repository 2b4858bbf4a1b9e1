/*
 * Keeps one process-wide Volley RequestQueue, created on the first getInstance call. Later calls
 * return the same instance and ignore their context.
 */
package com.melvedor.thinkapps.irctc.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HttpRequestQueue{

    private static HttpRequestQueue shttpRequestQueue;
    private RequestQueue mRequestQueue;

    private HttpRequestQueue(Context context) {
        // The application context is used so the queue does not hold on to the Activity passed in.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static HttpRequestQueue getInstance(Context context) {
        if (shttpRequestQueue == null) {
            shttpRequestQueue = new HttpRequestQueue(context);
        }
        return shttpRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public void cancellAll() {
        // A filter that always returns true cancels every pending request in the queue, whatever
        // its tag.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
