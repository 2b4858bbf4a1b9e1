// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps): a default marker
// of one hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    float getHue() {
        return hue;
    }
}
