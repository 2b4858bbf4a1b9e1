// Stand-in for com.google.android.gms.location.LocationServices (Play services location).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    /**
     * The library exposes more APIs here, such as FusedLocationApi.
     */
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
