/*
 * Checks the destination alarm feature under Robolectric, with location permissions, a GPS
 * provider and a playable alarm sound prepared before each test. A station and radius entered on
 * the alarm screen become a saved row, a JSON entry in storage and a registered geofence. The
 * geofence's request id is the alarm message, and the tests look fences up by that id. The first
 * test follows an alarm from entering the fence through the ringing service, the scheduled
 * broadcast and the notification, back to the screen that stops it. The others check on/off
 * switches, deleting rows and refused input.
 */
package com.melvedor.thinkapps.irctc;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.gson.Gson;
import com.melvedor.thinkapps.irctc.DestinationAlarm.DestinationAlarmActivity;
import com.melvedor.thinkapps.irctc.DestinationAlarm.DestinationAlarmReceiver;
import com.melvedor.thinkapps.irctc.DestinationAlarm.Geotification;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DestinationAlarmTest extends AppTestBase {

    private Application app;

    /**
     * Runs before every test. Without the granted permissions and an enabled GPS provider, adding
     * an alarm would have no location to work with.
     */
    @Before
    public void grantLocation() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A playable default alarm sound, at an audible volume.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /**
     * Opens the alarm screen from home grid position 5 by calling onItemClick directly. It idles
     * afterwards so work posted while the screen starts has run before rows are read.
     */
    private DestinationAlarmActivity openFromHome() {
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.menu_grid_view);
        home.onItemClick(grid, null, 5, 5);
        DestinationAlarmActivity alarm = follow(home, DestinationAlarmActivity.class);
        idle();
        return alarm;
    }

    /**
     * Sets the station text and the radius in km on the seek bar, presses add, then idles so the
     * saved list and geofences are updated before the caller checks them.
     */
    private static void add(DestinationAlarmActivity alarm, String station, int km) {
        ((AutoCompleteTextView) alarm.findViewById(R.id.autocomplete_stationname)).setText(station);
        ((DiscreteSeekBar) alarm.findViewById(R.id.seekbar_radius)).setProgress(km);
        alarm.findViewById(R.id.btn_addalarm).performClick();
        idle();
    }

    /**
     * A ListView only has child views after it is measured and laid out. An exact 1080 by 1800
     * layout creates a child for each row that fits, so getChildAt reads only those rows.
     */
    private static ListView rows(DestinationAlarmActivity alarm) {
        ListView list = (ListView) alarm.findViewById(R.id.lv_saved_alarm);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    /**
     * Returns the registered geofence whose request id equals the given text, or null when none
     * matches. A null result is how the tests see that a fence was removed.
     */
    private static Geofence fence(String requestId) {
        for (Geofence geofence : GeofencingApi.getRegisteredGeofences()) {
            if (geofence.getRequestId().equals(requestId)) {
                return geofence;
            }
        }
        return null;
    }

    /**
     * Lays the list out again first, so the switch belongs to the row at that position after any
     * change to the data.
     */
    private static CompoundButton switchOf(DestinationAlarmActivity alarm, int row) {
        return (CompoundButton) rows(alarm).getChildAt(row).findViewById(R.id.switch_alarmon);
    }

    private static String saved() {
        return StorageHelper.getStringObject("irctc_saved_destination_alarm");
    }

    /**
     * Parses the stored JSON into Geotification entries and lists their on flags in saved order.
     * For example, three alarms with the middle one off give "[true, false, true]".
     */
    private static String savedSwitches() {
        List<Boolean> on = new ArrayList<Boolean>();
        for (Geotification geotification : new Gson().fromJson(saved(), Geotification[].class)) {
            on.add(geotification.isAlarmon());
        }
        return on.toString();
    }

    @Test
    public void alarmRingsOnEnteringTheFenceAndTheNotificationStopsIt() {
        DestinationAlarmActivity alarm = openFromHome();
        add(alarm, "Kota Jn (KOTA)", 3);

        ListView list = rows(alarm);
        assertEquals("Kota Jn (KOTA)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_stationname)).getText().toString());
        assertEquals("3 km ahead", ((TextView) list.getChildAt(0).findViewById(R.id.tv_note)).getText().toString());
        String message = "You're only 3 km away from Kota Jn (KOTA) !";
        Geofence geofence = fence(message);
        assertNotNull(geofence);
        assertEquals(25.2231, geofence.getLatitude(), 1e-6);
        assertEquals(75.8806, geofence.getLongitude(), 1e-6);
        // The radius is the chosen 3 km expressed in metres, 3 × 1000 = 3000.
        assertEquals(3000f, geofence.getRadius(), 0f);

        // The device enters the fence: its PendingIntent starts the service.
        assertTrue(GeofencingApi.enter(message));
        // Entering the fence only records a started service intent. The service is therefore
        // created and its onHandleIntent called by hand with that intent.
        Intent event = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceTransitionIntentService.class.getName(), event.getComponent().getClassName());
        Robolectric.buildService(GeofenceTransitionIntentService.class, event).create().get().onHandleIntent(event);
        idle();
        assertTrue(((IRCTCApplication) app).getmRingtone().isPlaying());
        PackageManager pm = app.getPackageManager();
        ComponentName starter = new ComponentName(app, StartServiceReceiver.class);
        // While the alarm rings, StartServiceReceiver is enabled in the package manager. Stopping
        // the alarm later turns it off again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(starter));

        // The alarm broadcast goes through DestinationAlarmReceiver back to the service.
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm's PendingIntent holds the broadcast intent. It is delivered by
        // hand to DestinationAlarmReceiver, which must start the service again with the message as
        // its "message" extra.
        PendingIntent broadcast = alarms.getNextScheduledAlarm().operation;
        Intent alarmIntent = shadowOf(broadcast).getSavedIntent();
        new DestinationAlarmReceiver().onReceive(app, alarmIntent);
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(message, forwarded.getStringExtra("message"));
        Robolectric.buildService(GeofenceTransitionIntentService.class, forwarded).create().get().onHandleIntent(forwarded);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected after the forwarded intent is handled. Its content
        // intent carries an "isAlarm" extra, which the stop step depends on.
        assertEquals(1, posted.size());
        assertEquals(message, shadowOf(posted.get(0)).getContentText());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertTrue(tap.hasExtra("isAlarm"));

        // Starting the alarm screen with the notification's intent must stop the ringtone, remove
        // every notification, disable StartServiceReceiver and show the alarm's switch as off.
        DestinationAlarmActivity stopped = Robolectric.buildActivity(DestinationAlarmActivity.class, tap).setup().get();
        idle();
        assertFalse(((IRCTCApplication) app).getmRingtone().isPlaying());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(starter));
        assertFalse(((CompoundButton) rows(stopped).getChildAt(0).findViewById(R.id.switch_alarmon)).isChecked());
    }

    @Test
    public void switchesAndDeleteKeepTheOtherAlarmsAsTheyAre() {
        DestinationAlarmActivity alarm = openFromHome();
        add(alarm, "Agra Cantt (AGC)", 1);
        add(alarm, "Gwalior Jn (GWL)", 2);
        add(alarm, "Bhopal Jn (BPL)", 4);
        assertEquals(3, rows(alarm).getCount());

        // Off stops only its own alarm and fence; on brings them back.
        switchOf(alarm, 1).performClick();
        // Only the clicked row changes in storage. The first and third alarms keep their true
        // flags.
        assertEquals("[true, false, true]", savedSwitches());
        assertTrue(switchOf(alarm, 0).isChecked());
        // Switching a row off removes its geofence, and switching it back on registers one again
        // with the same message as its id.
        assertNull(fence("You're only 2 km away from Gwalior Jn (GWL) !"));
        switchOf(alarm, 1).performClick();
        assertNotNull(fence("You're only 2 km away from Gwalior Jn (GWL) !"));
        switchOf(alarm, 1).performClick();
        assertEquals("[true, false, true]", savedSwitches());

        // Deleting the first row (on) above one that is off leaves the others as they were.
        rows(alarm).getChildAt(0).findViewById(R.id.btn_saved_close).performClick();
        // The list is laid out again after the delete, so the rows read below come from the
        // shortened data.
        rows(alarm);
        // With the Agra entry deleted, the saved flags shift up: Gwalior, still off, is now first
        // and Bhopal, still on, is second.
        assertEquals("[false, true]", savedSwitches());
        assertEquals("Gwalior Jn (GWL)", ((TextView) rows(alarm).getChildAt(0).findViewById(R.id.tv_stationname)).getText().toString());
        assertTrue(switchOf(alarm, 1).isChecked());
        assertNull(fence("You're only 1 km away from Agra Cantt (AGC) !"));
        assertNotNull(fence("You're only 4 km away from Bhopal Jn (BPL) !"));
    }

    @Test
    public void emptyOrUnknownStationsAreRefused() {
        DestinationAlarmActivity alarm = openFromHome();
        add(alarm, "", 2);
        assertEquals("Please enter a valid station!", ((SweetAlertDialog) latestDialog()).getContentText());
        // A station name without a bracketed code gets the same refusal as an empty field.
        add(alarm, "Kota Jn", 2);
        assertEquals("Please enter a valid station!", ((SweetAlertDialog) latestDialog()).getContentText());
        // A name in the right form whose station has no location gets a different message.
        add(alarm, "Nowhere (XYZ)", 2);
        assertEquals("The location for this station is not registered in database", ((SweetAlertDialog) latestDialog()).getContentText());
        assertEquals(0, rows(alarm).getCount());
        // None of the three attempts saved anything, so the stored value is still an empty string.
        assertEquals("", saved());
    }
}
