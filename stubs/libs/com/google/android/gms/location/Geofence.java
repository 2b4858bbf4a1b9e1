// Stand-in for com.google.android.gms.location.Geofence (Play services location).
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    int getTransitionTypes();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = 0;
        private int transitionTypes = 0;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * Only checked in build; the built geofence does not keep it, so here no geofence ever
         * expires, unlike the library's.
         */
        public Builder setExpirationDuration(long durationMillis) {
            expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * No loitering delay can be set, and build does not demand one for
         * GEOFENCE_TRANSITION_DWELL, which the library requires.
         */
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (radius <= 0) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (expirationDuration == 0) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            return new CircularGeofence(requestId, latitude, longitude, radius, transitionTypes);
        }

        private static final class CircularGeofence implements Geofence {
            private final String requestId;
            private final double latitude;
            private final double longitude;
            private final float radius;
            private final int transitionTypes;

            CircularGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
                this.requestId = requestId;
                this.latitude = latitude;
                this.longitude = longitude;
                this.radius = radius;
                this.transitionTypes = transitionTypes;
            }

            @Override
            public String getRequestId() {
                return requestId;
            }

            @Override
            public double getLatitude() {
                return latitude;
            }

            @Override
            public double getLongitude() {
                return longitude;
            }

            @Override
            public float getRadius() {
                return radius;
            }

            @Override
            public int getTransitionTypes() {
                return transitionTypes;
            }

            @Override
            public String toString() {
                return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "]";
            }
        }
    }
}
