package com.melvedor.thinkapps.irctc.listeners;

/**
 * IRCTC library Ad callback listener
 */

public interface AdsListener {

    /**
     * Neither callback takes arguments, so implementers learn nothing about which ad it was or why
     * it failed to load.
     */
    void onAdClosed();
    void onAdFailedToLoad();
}
