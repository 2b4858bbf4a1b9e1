/*
 * Checks the station-wise current availability feature end to end under Robolectric. Each test
 * goes from the logo screen through the home menu to the station search screen, types a station
 * and presses the lookup button. A valid station opens a results screen whose list rows are read
 * cell by cell. An unknown station, or one with no departing trains, leaves an alert dialog whose
 * content text is checked instead. The inherited helpers follow, followWhenStarted, latestDialog
 * and waitFor connect these steps.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.currentbooking.IRCTCCurrentBookingResultViewActivity;
import com.melvedor.thinkapps.irctc.currentbooking.IRCTCCurrentBookingViewActivity;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Current availability. */
public class CurrentAvailabilityTest extends AppTestBase {

    /**
     * Stores english as the chosen language before any screen is built. It then advances the main
     * looper by 2100 ms of virtual time, so delayed work the logo screen posted has run before the
     * home screen is followed. Clicking grid position 3 starts the search screen that is returned.
     */
    private static IRCTCCurrentBookingViewActivity openCurrentAvailability() {
        StorageHelper.setStringObject("chosen_language", "english");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        IRCTCHomeActivity home = follow(logo, IRCTCHomeActivity.class);
        ((GridView) home.findViewById(R.id.menu_grid_view)).performItemClick(null, 3, 3);
        return follow(home, IRCTCCurrentBookingViewActivity.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Looks up the SweetAlert content text view inside the latest dialog's window, so the latest
     * dialog must use that layout.
     */
    private static String dialogText() {
        return text(latestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text);
    }

    /**
     * Each call reuses the same search screen, so a second call replaces the text of the first.
     */
    private static void ask(IRCTCCurrentBookingViewActivity search, String station) {
        ((TextView) search.findViewById(R.id.autocomplete_stationname)).setText(station);
        search.findViewById(R.id.btn_get_current_availability).performClick();
    }

    @Test
    public void showsEachTrainLeavingTheStationWithItsClasses() throws Exception {
        IRCTCCurrentBookingViewActivity search = openCurrentAvailability();
        ask(search, "Kota Jn (KOTA)");
        IRCTCCurrentBookingResultViewActivity results = followWhenStarted(search, IRCTCCurrentBookingResultViewActivity.class);

        assertEquals("Kota Jn (KOTA)", text(results.getWindow().getDecorView(), R.id.curbooking_station));
        ListView list = (ListView) results.findViewById(R.id.curbooking_list);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("MUMBAI JAIPUR SF EXP(12955)", text(row, R.id.curbooking_train));
        assertEquals("From KOTA at 06:15", text(row, R.id.curbooking_source));
        assertEquals("To JP", text(row, R.id.curbooking_destination));
        int[] seats = {R.id.curbooking_seat_1, R.id.curbooking_seat_2, R.id.curbooking_seat_3, R.id.curbooking_seat_4,
                R.id.curbooking_seat_5, R.id.curbooking_seat_6, R.id.curbooking_seat_7};
        StringBuilder classes = new StringBuilder();
        // Any newline in a seat cell becomes a space. Every cell, empty classes included, appends
        // ", ", which is why the expected string ends in a comma and a space.
        for (int id : seats) {
            classes.append(text(row, id).replace('\n', ' ')).append(", ");
        }
        assertEquals("1A -, 2A AVAILABLE-0040, 3A AVAILABLE-0120, CC -, SL AVAILABLE-0300, 2S -, 3E -, ", classes.toString());
    }

    @Test
    public void unknownStationAndThePageErrorAreShown() throws Exception {
        IRCTCCurrentBookingViewActivity search = openCurrentAvailability();
        ask(search, "Nowhere (XYZ)");
        assertEquals("Please enter a valid station!", dialogText());

        // Every train calling at Bhopal ends there.
        final Dialog before = latestDialog();
        ask(search, "Bhopal Jn (BPL)");
        // The invalid-station alert stays the latest dialog until the second lookup answers, so
        // the test polls until a different dialog is the latest before reading its text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before;
            }
        });
        assertEquals("No train leaves this station", dialogText());
        // A station where no train departs must not open the results screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
