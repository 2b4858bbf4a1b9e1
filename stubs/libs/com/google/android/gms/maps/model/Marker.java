// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps): a marker on the stand-in
// GoogleMap. getHue() (not in the real API) gives the hue of its default-marker icon for tests.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * @return the icon's hue, or HUE_RED (the default marker's) when no icon was given
     */
    public float getHue() {
        return icon == null ? BitmapDescriptorFactory.HUE_RED : icon.getHue();
    }
}
