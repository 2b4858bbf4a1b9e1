/*
 * Forwards listener registration, initialisation and loading straight to static AdsUtil methods;
 * it holds no state of its own, so every instance reaches the same calls.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Context;
import android.widget.FrameLayout;

import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;

public class NativeAdsViewHolder {
    public NativeAdsViewHolder() {

    }

    public void setAdsListener(NativeAdsListener listener) {
        AdsUtil.setNativeAdsListener(listener);
    }

    public void load(int id) {
        AdsUtil.load(id);
    }

    public void init(FrameLayout frameLayout, int id, Context context) {
        AdsUtil.init(frameLayout, id, context);
    }
}
