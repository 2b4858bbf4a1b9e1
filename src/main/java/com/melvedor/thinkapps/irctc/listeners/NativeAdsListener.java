package com.melvedor.thinkapps.irctc.listeners;

/**
 * IRCTC Native ads listener
 */

public interface NativeAdsListener {

    /**
     * Both outcomes carry adLoadIndex, so one listener can tell the results of several loads
     * apart.
     */
    void onAdLoaded(int adLoadIndex);
    void onAdFailedToLoad(int adLoadIndex);
}
