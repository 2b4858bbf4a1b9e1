// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps): a move of the camera to show
// some bounds with a padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    LatLngBounds getBounds() {
        return bounds;
    }

    int getPadding() {
        return padding;
    }
}
