/*
 * Lets the user pick a station and a distance, then saves an alarm that becomes an
 * enter-transition geofence around that station's stored coordinates. Saved entries live in the
 * geotifications list, which is stored as JSON through StorageHelper and shown by the inner
 * adapter. Adding, removing or toggling an entry turns the list into geofences through
 * updateMonitoringGeotification. Geofences go through a GoogleApiClient that is built in onCreate,
 * connected in onStart and disconnected in onStop, and onConnected registers them unless the
 * alarm-shown flag is set. An "isAlarm" launch extra switches every entry off and cancels the
 * ringing alarm.
 */
package com.melvedor.thinkapps.irctc.DestinationAlarm;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.AutoCompleteAdapter;
import com.melvedor.thinkapps.irctc.GeofenceTransitionIntentService;
import com.melvedor.thinkapps.irctc.IRCTCApplication;
import com.melvedor.thinkapps.irctc.IRCTCBaseActivity;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class DestinationAlarmActivity extends IRCTCBaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {


    private static final String TAG = "#ALARM";

    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 11;

    private Button btnAddAlarm;
    private AutoCompleteTextView tvStation;
    private DiscreteSeekBar seekbar;
    private ListView lvSavedAlarm;

    /**
     * Saved alarms in memory. SavedDestinationAlarmAdapter holds this same list instance, so
     * loadAllGeotifications clears and refills it instead of replacing it, and
     * notifyDataSetChanged shows edits made here.
     */
    private ArrayList<Geotification> geotifications = new ArrayList<>();
    private SavedDestinationAlarmAdapter adapterAlarm;

    /**
     * Emptied and rebuilt by each handleActionUpdateGeofence, then read by getGeofencingRequest.
     */
    private ArrayList<Geofence> mGeofenceList = new ArrayList<Geofence>();
    /**
     * Stored on each new entry; registration uses GEOFENCE_TRANSITION_ENTER whatever this value
     * holds.
     */
    public final int EVENT_TYPE_ON_ENTRY = 0;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Cached so adding fences and removing all of them by intent use one PendingIntent.
     */
    private PendingIntent mGeofencePendingIntent = null;
    /**
     * Only cancelAlarm is called on it here. This instance never runs setAlarm, so its own fields
     * are null and cancelAlarm falls back to the ringtone kept on the application.
     */
    DestinationAlarmReceiver alarmReceiver = new DestinationAlarmReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_alarm);
        setupBaseView();

        buildGoogleApiClient();
        // Reset before reading the intent so an ordinary launch lets onConnected register
        // geofences; only an alarm launch sets it back to true.
        StorageHelper.setBooleanObject("IS_DESTINATION_ALARM_SHOWED", false);

        // Loaded before disableAlarm and initializeView, since both work on the list.
        loadAllGeotifications();

        Intent intent = getIntent();
        if (intent != null) {
            // The "isAlarm" extra marks a launch from the ringing alarm: the flag is set and every
            // entry is switched off.
            if (intent.hasExtra("isAlarm")) {
                StorageHelper.setBooleanObject("IS_DESTINATION_ALARM_SHOWED", true);
                disableAlarm();

            }
        }
        // Runs after disableAlarm so the rows are bound with their switches already off.
        initializeView();
    }

    /**
     * Turns every entry off, saves the list, and stops the ringtone and notifications through the
     * receiver.
     */
    private void disableAlarm() {
        if (!geotifications.isEmpty()) {
            for (int i = 0; i < geotifications.size(); i++) {
                Geotification g = geotifications.get(i);
                g.setAlarmon(false);
                geotifications.set(i, g);
            }
        }
        saveAllGeotifications();
        if (alarmReceiver == null)
            alarmReceiver = new DestinationAlarmReceiver();
        alarmReceiver.cancelAlarm(getApplicationContext());
    }

    /**
     * Method to verify google play services on the device
     */
    public boolean checkPlayServices() {

        // Returns true only for SUCCESS. A resolvable error shows the Play services dialog, any
        // other error shows an alert with its text, and both cases return false.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        boolean isSuccess = false;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                // if device does not support Google Play Services,
                Log.i("Check playservice", "This device is not supported.");
                Helpers.showErrorAlertWithMessage(this, GooglePlayServicesUtil.getErrorString(resultCode));
            }
            isSuccess = false;
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // When Play services are unavailable the client stays null; onStart and onStop then skip
        // it and addAlarm reports an unsupported device.
        boolean isGooglePlayServicesAvailable = checkPlayServices();
        if (isGooglePlayServicesAvailable) {
            if (mGoogleApiClient == null) {
                // Built on the application context; the null check keeps one client per activity
                // instance.
                mGoogleApiClient = new GoogleApiClient.Builder(IRCTCApplication.getAppContext())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Asks for location permission on every resume until it is granted.
        checkLocationPermission();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super already finishes the activity; goBackHome adds the slide-out animation.
        goBackHome();
    }

    private void initializeView() {

        seekbar = (DiscreteSeekBar) findViewById(R.id.seekbar_radius);
        setupSeekBar(seekbar);
        seekbar.setScrubberColor(Color.parseColor("#124980"));
        seekbar.setTrackColor(Color.parseColor("#124980"));
        seekbar.setThumbColor(Color.parseColor("#6086aa"), Color.parseColor("#6086aa"));

        tvStation = (AutoCompleteTextView) findViewById(R.id.autocomplete_stationname);
        // Station names feed the autocomplete, which suggests after the first typed character.
        ArrayList<String> stationList = IRCTCStationDataManagers.getInstance().stationData();

        // Create the adapter and set it to the AutoCompleteTextView
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.layout_auto_list_item, stationList);
        tvStation.setAdapter(adapter);
        tvStation.setThreshold(1);

        btnAddAlarm = (Button) findViewById(R.id.btn_addalarm);
        btnAddAlarm.setOnClickListener(this);

        lvSavedAlarm = (ListView) findViewById(R.id.lv_saved_alarm);

        adapterAlarm = new SavedDestinationAlarmAdapter(this, R.layout.layout_saved_geotification, geotifications);
        lvSavedAlarm.setAdapter(adapterAlarm);

        findViewById(R.id.imgview_remove_station).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvStation.setText("");
            }
        });

        // Runs once the list view is laid out. When the alarm-shown flag is true, onConnected
        // skips registration, so this path registers geofences if any entry is still on. The break
        // stops the loop after the first match, because one update covers the whole list.
        lvSavedAlarm.post(new Runnable() {
            @Override
            public void run() {
                for (Geotification geotification : geotifications) {
                    if (geotification.isAlarmon() && StorageHelper.getBooleanObject("IS_DESTINATION_ALARM_SHOWED", false)) {
                        updateMonitoringGeotification();
                        break;
                    }

                }


            }
        });

    }


    private void goBackHome() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void addAlarm() {
        // The checks run in order, and the first failure shows its message and adds nothing.
        if (mGoogleApiClient == null) {
            Helpers.showErrorAlertWithMessage(this, "Sorry, this device is not supported");
            return;
        }
        if (!Helpers.isNetworkAvailable(this)) {
            Helpers.showErrorAlertWithMessage(this, "The network is unavailable. please check your network status");
            return;
        }

        if (!Helpers.isLocationEnabled()) {
            Helpers.buildAlertMessageNoGps(this);
            return;
        }
        boolean isGooglePlayServicesAvailable = checkPlayServices();
        if (!isGooglePlayServicesAvailable) {
            Toast.makeText(this, "Sorry, this device is not supported", Toast.LENGTH_LONG).show();
            return;
        }

        String stationName = tvStation.getText().toString().trim();
        if (stationName.isEmpty()) {
            Helpers.showErrorAlertWithMessage(this, "Please enter a valid station!");
            return;
        }
        // Maps the typed name to a station code, which keys the location dictionary.
        String stationCode = Helpers.getStationCode(stationName);
        if (stationCode == null || stationCode.isEmpty()) {
            Helpers.showErrorAlertWithMessage(this, "Please enter a valid station!");
            return;
        }

        // The value is expected as "lat,lng". For example, "28.64,77.22" splits into latitude
        // 28.64 and longitude 77.22.
        String locationString = IRCTCStationDataManagers.getInstance().locationsDictionary().get(stationCode);
        if (locationString == null || locationString.isEmpty()) {
            Helpers.showErrorAlertWithMessage(this, "The location for this station is not registered in database");
            return;
        }

        String[] locationArray = locationString.split(",");
        // A value with fewer than two parts returns without any message.
        if (locationArray == null || locationArray.length < 2) {
            return;
        }
        // A disabled GPS provider only gets a warning; the alarm is still added.
        if (!Helpers.isGPSProviderEnabled()) {
            Toast.makeText(this, "Please enable GPS for better accuracy", Toast.LENGTH_LONG).show();
        }

        Coordinate coordinate = new Coordinate();
        // Double.valueOf throws NumberFormatException if a part is not numeric.
        coordinate.setLatitude(Double.valueOf(locationArray[0]));
        coordinate.setLongitude(Double.valueOf(locationArray[1]));
        // Seek bar progress is in kilometres. Progress 5 gives "You're only 5 km away from
        // <station> !" here and a radius of 5000 metres below.
        String message = String.format("You're only %d km away from %s !", seekbar.getProgress(), stationName);


        int radius = seekbar.getProgress() * 1000;

        // Add Geotification to the list.
        Geotification geotification = new Geotification();
        geotification.setAlarmon(true);
        geotification.setCoordinate(coordinate);
        geotification.setEventType(EVENT_TYPE_ON_ENTRY);
        geotification.setTriggerMessage(message);
        geotification.setRadius(radius);
        // The note doubles as the geofence request ID, so two alarms for the same station and
        // distance share one ID.
        geotification.setNote(message);
        geotification.setStation(stationName);

        // Because the entry is on, this registers fences for the whole list and saves it before
        // the row is refreshed.
        addGeotifications(geotification);
        adapterAlarm.notifyDataSetChanged();

        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Warns when the ringer is silent or on vibrate, since the alarm plays a ringtone; the
        // alarm is kept either way.
        switch (audioManager.getRingerMode()) {
            //Silent mode
            case AudioManager.RINGER_MODE_SILENT:
                Helpers.buildSoundDisabledMessage(this, "Slient");
                Log.i("MyApp", "Silent mode");
                break;
            //Vibrate mode
            case AudioManager.RINGER_MODE_VIBRATE:
                Helpers.buildSoundDisabledMessage(this, "Vibrate");
                Log.i("MyApp", "Vibrate mode");
                break;
            //Normal mode
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp", "Normal mode");
                break;
        }


        // An interstitial ad may follow a successful add.
        if (AdsUtil.canShowInterstitial(this)) {
            AdsUtil.showAds();
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_addalarm:
                try {
                    // Hides the soft keyboard first; a failure there is only printed and does not
                    // stop addAlarm.
                    View currentView = getCurrentFocus();
                    if (currentView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addAlarm();
                break;

        }

    }

    public void onClickgoHome(View view) {
        goBackHome();
    }

    /**
     * Rebuilds the geofence list from the entries that are on in the given JSON list of
     * Geotification objects and registers it with Location Services, using a PendingIntent that
     * Location Services issues when the device enters a geofence.
     */

    private void handleActionUpdateGeofence(String baseGeofence) {
        // Null or empty input returns before the list is cleared, leaving the current registration
        // as it is.
        if (baseGeofence == null || baseGeofence.isEmpty())
            return;
        // Cleared so entries that were switched off or removed drop out of the new request.
        mGeofenceList.clear();
        ArrayList<Geotification> list = new Gson().fromJson(baseGeofence, new TypeToken<ArrayList<Geotification>>() {

        }.getType());
        for (int i = 0; i < list.size(); i++) {
            // Only entries that are on and have coordinates become fences, each a circle of the
            // entry's radius in metres that never expires.
            if (list.get(i) != null && list.get(i).isAlarmon() && list.get(i).getCoordinate() != null) {
                mGeofenceList.add(new Geofence.Builder()
                        // Set the request ID of the geofence. This is a string to identify this
                        // geofence.
                        .setRequestId(list.get(i).getNote())
                        .setCircularRegion(list.get(i).getCoordinate().getLatitude(),
                                list.get(i).getCoordinate().getLongitude(),
                                list.get(i).getRadius())
                                // Set the expiration duration of the geofence.
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                // Set the transition types of interest. Alerts are only generated for these
                                // transition.
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                                // Create the geofence.
                        .build());
            }
        }
        try {

            // Without fine-location permission nothing is registered, and no message is shown.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A fence whose request ID is already registered is replaced. Switched-off entries
                // are removed separately by ID. When every entry is off the list is empty, and any
                // exception from building or sending the request is only printed. The outcome
                // arrives in onResult.
                LocationServices.GeofencingApi.addGeofences(
                        mGoogleApiClient,
                        getGeofencingRequest(),
                        getGeofencePendingIntent()
                ).setResultCallback(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops monitoring the geofence registered for the given Geotification.
     */
    private void handleActionRemoveGeofence(Geotification geotification) {
        try {
            ArrayList<String> geofenceRequestIds = new ArrayList<String>();
            // Removes by the note, which is the request ID used at registration; no result
            // callback is attached.
            geofenceRequestIds.add(geotification.getNote());
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, geofenceRequestIds);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleActionRemoveGeofence() {
        try {
            // Removes every fence registered with the shared PendingIntent;
            // updateMonitoringGeotification uses this when the list is empty.
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getGeofencePendingIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void saveAllGeotifications() {
        // An empty list is stored as an empty string, which loadAllGeotifications reads as nothing
        // saved.
        String jsonFavArray = "";
        if (!geotifications.isEmpty())
            jsonFavArray = new Gson().toJson(geotifications, new TypeToken<ArrayList<Geotification>>() {
            }.getType());
        StorageHelper.setStringObject("irctc_saved_destination_alarm", jsonFavArray);
    }


    private void loadAllGeotifications() {
        geotifications.clear();
        String jsonFavArray = StorageHelper.getStringObject("irctc_saved_destination_alarm");
        // An empty stored string leaves the list empty.
        if (!jsonFavArray.isEmpty()) {
            ArrayList<Geotification> geotificationsTemp = new Gson().fromJson(jsonFavArray, new TypeToken<ArrayList<Geotification>>() {
            }.getType());
            if (!geotificationsTemp.isEmpty())
                geotifications.addAll(geotificationsTemp);
        }
    }

    private void addGeotifications(Geotification geotification) {
        geotifications.add(geotification);
        if (geotification.isAlarmon())
            updateMonitoringGeotification();
    }

    private void removeGeotification(int position) {

        // Positions past the end are ignored. The fence is removed by ID before the entry leaves
        // the list, and then the remaining entries are registered again and saved.
        if (position < geotifications.size()) {
            handleActionRemoveGeofence(geotifications.get(position));
            geotifications.remove(position);
            adapterAlarm.notifyDataSetChanged();
            updateMonitoringGeotification();
        }
    }


    private void updateMonitoringGeotification() {
        // Central update path: the list is serialized to JSON and rebuilt into fences from that
        // JSON, or all fences are removed when it is empty. The list is saved in both cases.
        if (!geotifications.isEmpty()) {
            String geotificationsJson = new Gson().toJson(geotifications, new TypeToken<ArrayList<Geotification>>() {

            }.getType());
            handleActionUpdateGeofence(geotificationsJson);
        } else {
            handleActionRemoveGeofence();
        }
        saveAllGeotifications();
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER fires at once if the device is already inside a fence when it is
        // added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT; transitions for all fences are delivered to
        // GeofenceTransitionIntentService.
        mGeofencePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    // GoogleApiClient.ConnectionCallbacks interface methods below

    @Override
    public void onConnected(Bundle bundle) {
        // Registration waits for the connection. It is skipped when the alarm-shown flag is set,
        // and initializeView's posted check covers that case.
        boolean should_show_alarm = StorageHelper.getBooleanObject("IS_DESTINATION_ALARM_SHOWED", false);
        if (!should_show_alarm) {
            updateMonitoringGeotification();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Runs when the result of calling {@code #addGeofences()} is available.
     *
     * @param status The status of the request.
     */
    @Override
    public void onResult(Status status) {
        // Failures are shown as a toast with text from GeofenceErrorMessages; success shows
        // nothing.
        if (!status.isSuccess()) {
            Toast.makeText(this, GeofenceErrorMessages.getErrorString(this, status.getStatusCode()), Toast.LENGTH_SHORT).show();
        }

    }


    private void checkLocationPermission() {
        // Runtime permission exists only from Android M up; on earlier versions the permission is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            }
        }
    }

    private void requestPermission() {

        // When no rationale is due, which includes the first request and "don't ask again", the
        // system dialog is shown directly. Otherwise the app's own dialog offers the settings
        // page.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION
                            , android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST);

        } else {
            requestLocaitonAlert();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case PERMISSION_REQUEST:
                // Each grant result is only logged; nothing is registered from here.
                if (grantResults.length > 0) {
                    for (int i : grantResults) {
                        if (i == PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "PERMISSION_GRANTED ");
                        } else {
                            Log.d(TAG, "PERMISSION_NOT_GRANTED");
                        }
                    }
                }

                break;
        }
    }


    public void requestLocaitonAlert() {

        // The left button only dismisses; the right button opens this app's details page in system
        // settings.
        final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.txtview_message)).setText(getString(R.string.location_disabled));

        ((Button) dialog.findViewById(R.id.btn_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btn_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final String PACKAGE_SCHEME = "package";

                Intent intent = new Intent();

                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

                intent.addCategory(Intent.CATEGORY_DEFAULT);

                // The "package:<name>" URI selects this app's page in settings.
                intent.setData(Uri.parse(PACKAGE_SCHEME + ":" + getPackageName()));

                // These flags start settings in its own task and keep it out of history and
                // recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                startActivity(intent);
            }
        });


        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_bounce;
        dialog.show();
    }

    /**
     * Inner class, so rows can call the activity's removeGeotification and
     * updateMonitoringGeotification; geos is the activity's own list.
     */
    public class SavedDestinationAlarmAdapter extends ArrayAdapter<Geotification> {
        private Context context;
        private ArrayList<Geotification> geos;

        public SavedDestinationAlarmAdapter(Context context, int resource, ArrayList<Geotification> objects) {
            super(context, resource, objects);
            this.context = context;
            this.geos = objects;


        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused and rebound below, including their listeners.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_saved_geotification, null);

            final Geotification geotification = geos.get(position);

            ((TextView) convertView.findViewById(R.id.tv_stationname)).setText(geotification.getStation());
            ((TextView) convertView.findViewById(R.id.tv_note)).setText(String.format("%d km ahead", (geotification.getRadius() / 1000)));

            convertView.findViewById(R.id.btn_saved_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this row was bound.
                    removeGeotification(position);
                }
            });

            SwitchCompat switchAlarmon = (SwitchCompat) convertView.findViewById(R.id.switch_alarmon);
            // A recycled row still holds the listener of the entry it showed before.
            switchAlarmon.setOnCheckedChangeListener(null);
            switchAlarmon.setChecked(geotification.isAlarmon());

            switchAlarmon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching on only warns if location is disabled, then registers again and
                    // saves the list with this entry on.
                    if (isChecked) {
                        if (!Helpers.isLocationEnabled()) {
                            Helpers.buildAlertMessageNoGps(DestinationAlarmActivity.this);
                        }
                        geotification.setAlarmon(isChecked);
                        updateMonitoringGeotification();
                    } else {
                        // Off stops this entry's fence and a ringing alarm; the others stay on.
                        geotification.setAlarmon(isChecked);
                        handleActionRemoveGeofence(geotification);
                        updateMonitoringGeotification();
                        if (alarmReceiver == null)
                            alarmReceiver = new DestinationAlarmReceiver();
                        alarmReceiver.cancelAlarm(getApplicationContext());
                        notifyDataSetChanged();
                    }


                }
            });
            return convertView;
        }

    }
}
