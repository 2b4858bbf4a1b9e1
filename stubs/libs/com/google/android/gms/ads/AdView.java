// Stand-in for com.google.android.gms.ads.AdView (Play services ads): an empty banner view.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Nothing runs in the empty view, so there is nothing to pause.
     */
    public void pause() {
    }

    public void resume() {
    }
}
