// Stand-in for com.google.android.gms.ads.NativeExpressAdView (Play services ads): an empty native
// ad view.
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
