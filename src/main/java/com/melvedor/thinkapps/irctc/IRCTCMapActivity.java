/*
 * Draws a train's schedule on a Google map. onCreate decodes the "schedules" extra, a Gson JSON
 * list of IRCTCTrainScheduleData, and asks the map fragment for its map asynchronously. onMapReady
 * configures the map, then builds and connects a GoogleApiClient. When that client connects, each
 * station with a stored location gets a marker (green first, red last, blue between), a blue
 * polyline joins the placed points, and the camera is fitted to all the markers. googleMap,
 * arraySchedules, arrayPoints and markers are shared across these callbacks, so drawing runs only
 * after both the map and the client are ready.
 */
package com.melvedor.thinkapps.irctc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainScheduleData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IRCTCMapActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,OnMapReadyCallback
{
    /**
     * Null until onMapReady; initilizeMap checks it to avoid asking for the map again.
     */
    private GoogleMap googleMap;
    /**
     * Stays an empty list when no extra is passed, so nothing is drawn.
     */
    private ArrayList<IRCTCTrainScheduleData> arraySchedules = new ArrayList<IRCTCTrainScheduleData>( );
    /**
     * Route vertices in schedule order, holding only stations whose coordinates resolved.
     */
    private ArrayList<LatLng> arrayPoints = new ArrayList<LatLng>( );
    /**
     * Markers placed in the last drawing pass; animationCamera fits the camera to these.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>( );
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_irctcmap );

        Intent intent = getIntent( );

        String scheduleString = "";
        if( intent.hasExtra( "schedules" ) ) {
            scheduleString = intent.getStringExtra( "schedules" );
        }

        // An empty string skips decoding, which leaves the empty default list.
        if( ! scheduleString.isEmpty( ) ) {
            Type type = new TypeToken<ArrayList<IRCTCTrainScheduleData>>( ) {}.getType( );
            arraySchedules = new Gson( ).fromJson(scheduleString , type);
        }

        // Any failure here is only logged, which leaves a blank map screen.
        try {
            initilizeMap( );
        }
        catch (Exception e) {
            e.printStackTrace( );
        }
    }

 /**
 * function to load map. If map is not created it will create it for you
 * */
    private void initilizeMap( )
    {
        // onCreate and onResume both call this before the async callback arrives, so onMapReady
        // can run more than once.
        if( googleMap == null ) {
            MapFragment mapFrag = (MapFragment) getFragmentManager( ).findFragmentById( R.id.map );
            mapFrag.getMapAsync( this );
        }
    }

    protected synchronized void buildGoogleApiClient()
    {
        // Only connection callbacks are registered; the drawing itself happens in onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void setupMap() {
        // The my-location layer is turned on only if fine location permission is already granted;
        // otherwise a toast is shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        } else {
            Toast.makeText(this, "You have to accept to enjoy all app's services!", Toast.LENGTH_LONG).show();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
        }

        googleMap.getUiSettings( ).setMyLocationButtonEnabled( true );
        googleMap.getUiSettings( ).setZoomControlsEnabled( true );
        googleMap.getUiSettings( ).setCompassEnabled( true );
        googleMap.getUiSettings( ).setIndoorLevelPickerEnabled( true );
        googleMap.getUiSettings( ).setScrollGesturesEnabled( true );
        googleMap.getUiSettings( ).setMyLocationButtonEnabled( true );
        googleMap.setTrafficEnabled( true );

        // The client is built only after the map exists, so onConnected can always use googleMap.
        // A second map callback replaces the first client, which is disconnected.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        buildGoogleApiClient();
        mGoogleApiClient.connect();
    }

    private void getLocationCoordinates() {
        // Clears all three first, so a repeated connection redraws from scratch instead of
        // stacking markers and lines.
        arrayPoints.clear();
        markers.clear();
        googleMap.clear();
        for (int i = 0; i < arraySchedules.size(); i++) {
            float hue = 0.0f;
            // Colours by schedule index: three stations give green, blue and red. A single station
            // is green, because i == 0 is tested first.
            if (i == 0) {
                hue = BitmapDescriptorFactory.HUE_GREEN;
            } else if (i == (arraySchedules.size() - 1)) {
                hue = BitmapDescriptorFactory.HUE_RED;
            } else {
                hue = BitmapDescriptorFactory.HUE_BLUE;
            }

            Marker marker = addMark(arraySchedules.get(i), hue);
            if (marker != null) {
                markers.add(marker);
            }
        }

        PolylineOptions options = new PolylineOptions();
        options.color(Color.BLUE);
        options.width(5.0f);
        // The line joins only the resolved points, so a skipped station leaves a straight segment
        // between its neighbours.
        options.addAll(arrayPoints);
        googleMap.addPolyline(options);
    }

    /**
     * Returns null when the station code or its stored location is unknown. In that case no point
     * is added to the route, and getLocationCoordinates adds no marker.
     */
    private Marker addMark(IRCTCTrainScheduleData irctcTrainScheduleData, float hue) {
        String stationCode = Helpers.getStationCode(irctcTrainScheduleData.getStationName());
        if (stationCode != null && !stationCode.isEmpty()) {
            String location = IRCTCStationDataManagers.getInstance().locationsDictionary().get(stationCode);
            if (location != null && !location.isEmpty()) {

                // Locations are stored as "lat,lng": "12.5, 77.1" gives LatLng(12.5, 77.1). A
                // malformed value throws, and onConnected's catch ends the drawing.
                String[] points = location.split(",");

                String markerString = String.format("Arrival: %s  Departure: %s", irctcTrainScheduleData.getArrivalTime(), irctcTrainScheduleData.getDepartureTime());

                LatLng point = new LatLng(Double.valueOf(points[0].trim()), Double.valueOf(points[1].trim()));

                Marker marker = googleMap.addMarker(new MarkerOptions().
                        position(point).title(irctcTrainScheduleData.getStationName()).
                        snippet(markerString).icon(BitmapDescriptorFactory.defaultMarker(hue)));
                arrayPoints.add(point);
                return marker;
            }
        }

        return null;
    }

/*
Fits the camera to all station markers, with padding
*/
    private void animationCamera(ArrayList<Marker> markers) {

        // LatLngBounds.Builder.build throws IllegalStateException when nothing was included. With
        // no markers, the camera stays where it is and the exception is logged by onConnected.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }

        LatLngBounds bounds = builder.build();

        // Padding in pixels kept between the outer markers and the map edge.
        int padding = 60;

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        googleMap.animateCamera(cu);
    }


    @Override
    protected void onResume( )
    {
        super.onResume();
        initilizeMap( );
    }

    @Override
    public void onMapReady( GoogleMap googleMap )
    {
        Log.e("google_map", "onMapReady called");

        this.googleMap = googleMap;
        // A null map gets only a toast, and no client is built.
        if( googleMap == null ) {
            Toast.makeText( getApplicationContext( ),
                    "Sorry! unable to create maps", Toast.LENGTH_SHORT )
                    .show( );
        }
        else {
            setupMap();
        }
    }

    @Override
    public void onConnected( Bundle bundle )
    {
        try {
            // getLocationCoordinates must fill markers before animationCamera reads them.
            getLocationCoordinates();
            animationCamera(markers);
        }
        catch (Exception e) {
            e.printStackTrace( );
        }
    }

    @Override
    protected void onDestroy() {
        // The client exists only if setupMap ran, that is, once the map became ready.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
