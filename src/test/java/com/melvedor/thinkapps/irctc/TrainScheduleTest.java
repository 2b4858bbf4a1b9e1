/*
 * Tests the train schedule feature from the home tile at position 1. The first test fetches a
 * schedule and checks its header and station rows. It then checks the share text and the route
 * map, including its markers, polyline and camera bounds. Other tests cover a map with one station
 * that cannot be placed, refused input, a saved schedule being listed, opened, deleted and
 * refreshed, and delay colours chosen by sign. The helpers find views, turn a result row into one
 * '|'-joined string, and read the message of the latest alert.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melvedor.thinkapps.irctc.helpers.Default;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainScheduleTest extends AppTestBase {

    /**
     * Entered as "number - name". The expected rows below are the five stations returned for this
     * input.
     */
    private static final String RAJDHANI = "12951 - MUMBAI RAJDHANI";

    private static IRCTCTrainScheduleActivity openScheduleScreen() {
        StorageHelper.setStringObject("chosen_language", "english");
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.menu_grid_view);
        home.onItemClick(grid, null, 1, 1);
        return follow(home, IRCTCTrainScheduleActivity.class);
    }

    /**
     * Types the train into the name field and presses Get Schedule. The method then waits with
     * followWhenStarted for the results screen to start.
     */
    private static IRCTCTrainScheduleResultsActivity getSchedule(IRCTCTrainScheduleActivity schedule, String train) throws Exception {
        ((TextView) schedule.findViewById(R.id.autotxtview_trainname)).setText(train);
        schedule.onClickGetSchedule(null);
        return followWhenStarted(schedule, IRCTCTrainScheduleResultsActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static TextView cell(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** The station rows of the results list (ad slots skipped). */
    private static List<View> rows(IRCTCTrainScheduleResultsActivity results) {
        ListView list = (ListView) results.findViewById(R.id.listview_scheduledata);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.textview_stationname) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Joins seven columns: station, arrival, departure, distance, day, average delay and platform.
     * For example, "Surat (ST)|19:33|19:38|263|1|+5 min|1".
     */
    private static String rowText(View row) {
        return cell(row, R.id.textview_stationname).getText() + "|" + cell(row, R.id.txtview_arrival_time).getText()
                + "|" + cell(row, R.id.txtview_departure_time).getText() + "|" + cell(row, R.id.txtview_distance).getText()
                + "|" + cell(row, R.id.txtview_day).getText() + "|" + cell(row, R.id.txtview_avg_delay).getText()
                + "|" + cell(row, R.id.txtview_platform).getText();
    }

    /**
     * Gives "" when the latest dialog has no content_text view. This lets waitFor poll until a
     * message appears.
     */
    private static String alertText() {
        TextView message = (TextView) latestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void scheduleFromTheHomeTileToTheRouteMap() throws Exception {
        IRCTCTrainScheduleResultsActivity results = getSchedule(openScheduleScreen(), RAJDHANI);
        assertEquals(RAJDHANI, text(results, R.id.txtview_titlelabel));
        assertEquals("Mon Tue Wed Thu Fri Sat Sun", text(results, R.id.txtview_daysrunning));
        assertEquals("Pantry Car Available", text(results, R.id.txtview_catering));
        assertEquals("L SLR H1 H2 A1 A2 B1 B2 SLR", text(results, R.id.txtview_coach));
        List<String> rows = new ArrayList<String>();
        for (View row : rows(results)) {
            rows.add(rowText(row));
        }
        // The source row shows "Source" for arrival and the last row shows "Destn" for departure.
        // Distance grows from 0 to 1386 and the day goes from 1 to 2 after midnight.
        assertEquals(Arrays.asList("Mumbai Central (BCT)|Source|17:00|0|1|+0 min|3",
                "Surat (ST)|19:33|19:38|263|1|+5 min|1", "Vadodara Jn (BRC)|20:53|21:03|392|1|+10 min|2",
                "Kota Jn (KOTA)|02:45|02:55|921|2|+15 min|1", "New Delhi (NDLS)|08:32|Destn|1386|2|+20 min|3"), rows);

        results.onClickShare(null);
        // The started activity is a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Station Name - Kota Jn (KOTA)\nArrival Time - 02:45\n"));

        results.onClickRouteMap(null);
        IRCTCMapActivity map = follow(results, IRCTCMapActivity.class);
        GoogleMap googleMap = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> markers = googleMap.getMarkers();
        assertEquals(5, markers.size());
        // The first station is green, the last is red, and the three in between are blue.
        float[] hues = {BitmapDescriptorFactory.HUE_GREEN, BitmapDescriptorFactory.HUE_BLUE, BitmapDescriptorFactory.HUE_BLUE,
                BitmapDescriptorFactory.HUE_BLUE, BitmapDescriptorFactory.HUE_RED};
        for (int i = 0; i < 5; i++) {
            // The split pattern needs "\\|" because a bare | is regex alternation. Index 0 is the
            // station name, which must equal the marker title.
            assertEquals(rows.get(i).split("\\|")[0], markers.get(i).getTitle());
            assertEquals(hues[i], markers.get(i).getHue(), 0);
        }
        // Marker 3 is Kota Jn, so its snippet uses that row's 02:45 and 02:55.
        assertEquals("Arrival: 02:45  Departure: 02:55", markers.get(3).getSnippet());
        assertEquals(new LatLng(25.2231, 75.8806), markers.get(3).getPosition());
        assertEquals(1, googleMap.getPolylines().size());
        // The one polyline has one point per station, 5 in all.
        assertEquals(5, googleMap.getPolylines().get(0).getPoints().size());
        // The bounds are the smallest latitude and longitude, both Mumbai Central's (18.9696,
        // 72.8194), and the largest, both New Delhi's (28.6430, 77.2194). Kota's 75.8806 lies
        // between them.
        assertEquals(new LatLng(18.9696, 72.8194), googleMap.getCameraBounds().southwest);
        assertEquals(new LatLng(28.6430, 77.2194), googleMap.getCameraBounds().northeast);
    }

    @Test
    public void routeMapFitsTheStationsItCanPlace() {
        // Builds the map straight from a "schedules" JSON extra with station names only. Nowhere
        // (XXXX) is a station the map cannot place.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IRCTCMapActivity.class).putExtra("schedules",
                "[{\"stationName\":\"Mumbai Central (BCT)\"},{\"stationName\":\"Nowhere (XXXX)\"},{\"stationName\":\"New Delhi (NDLS)\"}]");
        IRCTCMapActivity map = Robolectric.buildActivity(IRCTCMapActivity.class, intent).setup().get();
        idle();
        GoogleMap googleMap = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // Only the two placed stations get markers. Since they are the same ends as the full
        // route, the bounds match the first test.
        assertEquals(2, googleMap.getMarkers().size());
        assertEquals(new LatLng(18.9696, 72.8194), googleMap.getCameraBounds().southwest);
        assertEquals(new LatLng(28.6430, 77.2194), googleMap.getCameraBounds().northeast);
    }

    @Test
    public void malformedOrUnknownTrainIsRefused() throws Exception {
        IRCTCTrainScheduleActivity schedule = openScheduleScreen();
        ((TextView) schedule.findViewById(R.id.autotxtview_trainname)).setText("1295 - SHORT");
        schedule.onClickGetSchedule(null);
        assertEquals(schedule.getString(R.string.enter_validtrainnumber), alertText());

        ((TextView) schedule.findViewById(R.id.autotxtview_trainname)).setText("99999");
        schedule.onClickGetSchedule(null);
        waitFor(() -> !alertText().isEmpty());
        assertEquals("Train number is invalid", alertText());
        assertNull(shadowOf(schedule).getNextStartedActivity());
        assertTrue(Helpers.getSavedTrainSchedules().isEmpty());
    }

    @Test
    public void savedScheduleIsListedOpenedRefreshedAndDeleted() throws Exception {
        IRCTCTrainScheduleActivity schedule = openScheduleScreen();
        // Fetching a schedule also saves it. A new schedule screen then prefills the train name
        // and lists one saved entry.
        getSchedule(schedule, RAJDHANI);
        schedule = openScheduleScreen();
        assertEquals(RAJDHANI, text(schedule, R.id.autotxtview_trainname));
        ListView saved = (ListView) schedule.findViewById(R.id.listview_savedschedule);
        assertEquals(1, saved.getAdapter().getCount());
        View entry = saved.getAdapter().getView(0, null, saved);
        assertEquals(RAJDHANI, cell(entry, R.id.txtview_trainname).getText().toString());
        assertEquals("Mon Tue Wed Thu Fri Sat Sun", cell(entry, R.id.txtview_daysrunninglabel).getText().toString());

        entry.findViewById(R.id.layout_savedschedulecell).performClick();
        IRCTCTrainScheduleResultsActivity results = follow(schedule, IRCTCTrainScheduleResultsActivity.class);
        assertEquals(RAJDHANI, text(results, R.id.txtview_titlelabel));
        assertEquals(5, rows(results).size());

        // Right after the delete click the entry is still in the adapter. It disappears only once
        // the looper is advanced by 300 ms, which runs delayed posted work.
        entry.findViewById(R.id.btn_deletesavedschedule).performClick();
        assertEquals(1, saved.getAdapter().getCount());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, saved.getAdapter().getCount());
        assertTrue(Helpers.getSavedTrainSchedules().isEmpty());

        // The results screen is still open after the delete. Refreshing fetches the train again,
        // and waitFor polls until it is saved under its name again.
        results.onClickRefreshData(null);
        waitFor(() -> Helpers.getSavedTrainSchedules().containsKey(RAJDHANI));
        assertEquals(5, rows(results).size());
    }

    @Test
    public void averageDelayIsColouredBySign() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IRCTCTrainScheduleResultsActivity.class);
        // Delay values are given with each sign: negative, positive, non-numeric ("RT") and zero.
        intent.putExtra("schedule_data", "[{\"stationName\":\"A (A)\",\"arrivalTime\":\"Source\",\"departureTime\":\"10:00\",\"avgDelay\":\"-3 min\"},"
                + "{\"stationName\":\"B (B)\",\"arrivalTime\":\"11:00\",\"departureTime\":\"11:05\",\"avgDelay\":\"+12 min\"},"
                + "{\"stationName\":\"C (C)\",\"arrivalTime\":\"12:00\",\"departureTime\":\"12:05\",\"avgDelay\":\"RT\"},"
                + "{\"stationName\":\"D (D)\",\"arrivalTime\":\"13:00\",\"departureTime\":\"Destn\",\"avgDelay\":\"+0 min\"}]");
        List<View> rows = rows(Robolectric.buildActivity(IRCTCTrainScheduleResultsActivity.class, intent).setup().get());
        // Zero and negative delays are green, positive delays are red, and text that is not a
        // signed delay is black.
        int[] delayColours = {Default.GREEN_IRCTC, Default.RED_IRCTC, Color.BLACK, Default.GREEN_IRCTC};
        for (int i = 0; i < 4; i++) {
            assertEquals(delayColours[i], cell(rows.get(i), R.id.txtview_avg_delay).getCurrentTextColor());
        }
        // "Source" arrival and "Destn" departure get green and red. Plain times stay black.
        assertEquals(Default.GREEN_IRCTC, cell(rows.get(0), R.id.txtview_arrival_time).getCurrentTextColor());
        assertEquals(Color.BLACK, cell(rows.get(1), R.id.txtview_arrival_time).getCurrentTextColor());
        assertEquals(Default.RED_IRCTC, cell(rows.get(3), R.id.txtview_departure_time).getCurrentTextColor());
        assertEquals(Color.BLACK, cell(rows.get(2), R.id.txtview_departure_time).getCurrentTextColor());
    }
}
