/*
 * Drives the live train status screen from the home grid through both of its tabs. In the desktop
 * tab, a train search fills a date picker, and a date gives a status alert, then a results list,
 * and keeps the train as a favourite. In the mobile tab, a search fills station and day pickers
 * that lead to a key-value results screen. Server answers arrive off the main thread, so the
 * search and nextAlert helpers poll with waitFor until the panel or alert appears. One test sets
 * the stored JSON answer through reflection to check the status sentence for each kind of run.
 */
package com.melvedor.thinkapps.irctc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.helpers.Default;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live train status, desktop and mobile tabs. */
public class LiveTrainStatusTest extends AppTestBase {

    /**
     * Tile 6 of the home grid opens this screen, after the same language, logo and 2100 ms idle
     * start as the other tests.
     */
    private static IRCTCTrainLiveStatusActivity openLiveStatus() {
        StorageHelper.setStringObject("chosen_language", "english");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        IRCTCHomeActivity home = follow(logo, IRCTCHomeActivity.class);
        ((GridView) home.findViewById(R.id.menu_grid_view)).performItemClick(null, 6, 6);
        return follow(home, IRCTCTrainLiveStatusActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return text(latestDialog().getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text);
    }

    /** Runs the search of the current tab and waits for the picker panel it fills. */
    private static void search(final IRCTCTrainLiveStatusActivity live, String train, final int panel) throws Exception {
        ((TextView) live.findViewById(R.id.autocomplete_trainnumber)).setText(train);
        // The handler is called directly with a null view. The panel id decides what to wait for:
        // the date layout for the desktop tab, the mobile layout for the mobile tab.
        live.onClickSearchTrain(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return live.findViewById(panel).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits for an alert other than the given one (a server answer arrives on Volley's thread). */
    private static String nextAlert(final Dialog previous) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Comparing against the previous dialog matters because the latest dialog stays
                // the old alert until the answer arrives; the type check skips any other kind of
                // dialog shown meanwhile.
                return ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog;
            }
        });
        return dialogText();
    }

    @Test
    public void desktopTabShowsEveryStationOfTheChosenRun() throws Exception {
        final IRCTCTrainLiveStatusActivity live = openLiveStatus();
        search(live, "12951 - MUMBAI RAJDHANI", R.id.layout_date);
        AutoCompleteTextView dates = (AutoCompleteTextView) live.findViewById(R.id.autoComplete_date);
        // Three dates are offered, and the picker must already be open once the search answer has
        // arrived.
        assertEquals(3, dates.getAdapter().getCount());
        assertTrue(dates.isPopupShowing());
        // The run of the day before yesterday has reached Delhi whatever the hour.
        dates.setText((String) dates.getAdapter().getItem(2));
        live.onClickLiveStatus(null);
        assertEquals("The train has reached its destination", dialogText());

        // Back on the dialog opens the results once.
        latestDialog().onBackPressed();
        // Idling runs what the back press posted to the main looper; the null check after the
        // results screen proves no second one was started.
        idle();
        IRCTCTrainLiveStatusResultsViewActivity results = follow(live, IRCTCTrainLiveStatusResultsViewActivity.class);
        assertNull(shadowOf(live).getNextStartedActivity());

        assertEquals("12951 - MUMBAI RAJDHANI", text(results.getWindow().getDecorView(), R.id.txtview_titlelabel));
        assertEquals("The train has reached its destination", text(results.getWindow().getDecorView(), R.id.txtview_latestupdatelabel));
        ListView list = (ListView) results.findViewById(R.id.listview_trainlivestatus);
        assertEquals(6, list.getAdapter().getCount()); // an ad slot, then the five stations
        // Row 1 is the source station, so its scheduled arrival reads Source and its 00:00 delay
        // is drawn in the green colour.
        View source = list.getAdapter().getView(1, null, list);
        assertEquals("Mumbai Central (BCT)", text(source, R.id.textview_stationcode));
        assertEquals("Source", text(source, R.id.txtview_schedarrival_time));
        assertEquals("00:00", text(source, R.id.txtview_delay));
        assertEquals(Default.GREEN_IRCTC, ((TextView) source.findViewById(R.id.txtview_delay)).getCurrentTextColor());
        View kota = list.getAdapter().getView(4, null, list);
        // Kota's times and delay in one string: scheduled arrival 02:45 against actual 03:00 gives
        // the 00:15 delay; departures are 02:55 and 03:10, on platform 1.
        assertEquals("02:45 03:00 02:55 03:10 00:15 1", text(kota, R.id.txtview_schedarrival_time) + " " + text(kota, R.id.txtview_actarrival_time)
                + " " + text(kota, R.id.txtview_scheddept_time) + " " + text(kota, R.id.txtview_actdept_time)
                + " " + text(kota, R.id.txtview_delay) + " " + text(kota, R.id.txtview_platform));
        View delhi = list.getAdapter().getView(5, null, list);
        // Delhi ends the run, so its departure reads Destn; its 00:20 delay is drawn in red, while
        // the source's zero delay was green.
        assertEquals("Destn", text(delhi, R.id.txtview_actdept_time));
        assertEquals("00:20", text(delhi, R.id.txtview_delay));
        assertEquals(Default.RED_IRCTC, ((TextView) delhi.findViewById(R.id.txtview_delay)).getCurrentTextColor());

        Dialog before = latestDialog();
        // Refreshing must bring the same sentence back in a new alert.
        results.onClickRefreshStatus(null);
        assertEquals("The train has reached its destination", nextAlert(before));

        results.onClickOrderFood(null);
        IRCTCNotifDetailViewActivity food = follow(results, IRCTCNotifDetailViewActivity.class);
        assertEquals("ORDER FOOD", food.getIntent().getStringExtra("title"));
        String foodUrl = food.getIntent().getStringExtra("url");
        // The food page gets a fixed title and an https URL ending in this train's number.
        assertTrue(foodUrl, foodUrl.startsWith("https://") && foodUrl.endsWith("&train_no=12951"));

        // Back on the search screen: the train is a favourite; a tap searches it again, ✕ deletes it.
        results.finish();
        // After the results close, the desktop tab is selected and onResume is called directly, so
        // the favourites list is rebuilt with the train searched above.
        live.onClickDesktopView(null);
        live.onResume();
        ListView favourites = (ListView) live.findViewById(R.id.listview_favoritytrains);
        assertEquals(1, favourites.getAdapter().getCount());
        View favourite = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("12951 - MUMBAI RAJDHANI", text(favourite, R.id.txt_trainname));
        ((TextView) live.findViewById(R.id.autocomplete_trainnumber)).setText("");
        // The number field was cleared first, so finding it filled after the tap shows the
        // favourite itself started the search.
        favourite.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return live.findViewById(R.id.layout_date).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("12951 - MUMBAI RAJDHANI", ((TextView) live.findViewById(R.id.autocomplete_trainnumber)).getText().toString());
        favourite.findViewById(R.id.btn_saved_close).performClick();
        // The delete is checked after a 400 ms idle of the main looper, when the list adapter must
        // have no rows left.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, favourites.getAdapter().getCount());
    }

    @Test
    public void mobileTabShowsTheTrainAtTheChosenStationAndDay() throws Exception {
        IRCTCTrainLiveStatusActivity live = openLiveStatus();
        // Switching tabs first makes the search fill the mobile layout instead of the date picker;
        // a bare number is enough here.
        live.onClickMobileView(null);
        search(live, "12951", R.id.layout_mobile);
        AutoCompleteTextView stations = (AutoCompleteTextView) live.findViewById(R.id.autoComplete_station);
        assertEquals(5, stations.getAdapter().getCount());
        // Kota Jn sits at index 3 of the five stops, matching its place as the fourth station in
        // the desktop list.
        assertEquals("Kota Jn", stations.getAdapter().getItem(3));
        stations.setText("Kota Jn");
        live.findViewById(R.id.mobile_date).performClick();
        // The day chooser is a platform AlertDialog, and item 0 sets the field to Yesterday.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        assertEquals("Yesterday", ((TextView) live.findViewById(R.id.mobile_date)).getText().toString());
        live.onClickMobileLiveStatus(null);

        IRCTCMobileTrainLiveStatusResultViewActivity results = followWhenStarted(live, IRCTCMobileTrainLiveStatusResultViewActivity.class);
        // Yesterday at Kota is the run that left Mumbai two days ago: it is in Delhi by now.
        String last = dialogText();
        assertTrue(last, last.startsWith("Arrived at New Delhi (NDLS) at ") && last.endsWith(" 08:52"));
        assertEquals(last, text(results.getWindow().getDecorView(), R.id.txtview_latestupdatelabel));
        assertTrue(text(results.getWindow().getDecorView(), R.id.txtview_titlelabel).startsWith("12951 MUMBAI RAJDHANI running status"));
        ListView list = (ListView) results.findViewById(R.id.listview_trainlivestatus);
        Adapter rows = list.getAdapter();
        assertEquals(11, rows.getCount()); // ad slots at 0 and 10 around the nine rows
        assertEquals("Journey Station Kota Jn (KOTA)", text(rows.getView(2, null, list), R.id.tv_key) + " " + text(rows.getView(2, null, list), R.id.tv_value));
        View delay = rows.getView(6, null, list);
        assertEquals("Delay Arrival Delayed by 00:15 hrs", text(delay, R.id.tv_key) + " " + text(delay, R.id.tv_value));
        assertEquals(0xffff7f00, ((TextView) delay.findViewById(R.id.tv_value)).getCurrentTextColor());

        // OK on the dialog may show an ad; closing it opens nothing behind this screen.
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertNull(shadowOf(live).getNextStartedActivity());
        assertNull(shadowOf(results).getNextStartedActivity());

        Dialog before = latestDialog();
        results.onClickRefreshStatus(null);
        // Refreshing on the mobile results must show the same sentence as the first answer.
        assertEquals(last, nextAlert(before));
    }

    @Test
    public void statusSentenceFollowsTheCurrentStation() {
        IRCTCTrainLiveStatusActivity live = openLiveStatus();
        ((TextView) live.findViewById(R.id.autocomplete_trainnumber)).setText("12951");
        // Template for one Kota entry. The format arguments are the actual arrival and departure,
        // the two delays in minutes, and the arr and dep flags.
        String station = "{'stnCode':'KOTA','schArrTime':'02:45','schDepTime':'02:55','actArr':'%s','actDep':'%s',"
                + "'delayArr':'%s','delayDep':'%s','arr':%s,'dep':%s,'pfNo':'1'}";
        // Five runs, each keyed by a one-letter startDate, so typing that letter in the date field
        // selects it. curStn names the station the sentence is about.
        String runs = "[{'startDate':'S','curStn':'BCT','stations':[{'stnCode':'BCT','schArrTime':'00:00','schDepTime':'17:00',"
                + "'actArr':'00:00','actDep':'17:00','delayArr':'0','delayDep':'0','pfNo':'3'}]},"
                + "{'startDate':'D','curStn':'KOTA','stations':[" + String.format(station, "04:50", "05:10", "125", "135", true, true) + "]},"
                + "{'startDate':'A','curStn':'KOTA','stations':[" + String.format(station, "02:40", "02:55", "-5", "0", true, false) + "]},"
                + "{'startDate':'L','curStn':'KOTA','stations':[" + String.format(station, "03:05", "03:15", "20", "20", true, false) + "]},"
                + "{'startDate':'E','curStn':'NDLS','stations':[{'stnCode':'NDLS','schArrTime':'08:32','schDepTime':'00:00',"
                + "'actArr':'08:32','actDep':'00:00','delayArr':'0','delayDep':'0','arr':true,'pfNo':'3'}]}]";
        // Single quotes keep the literal readable in Java and are turned into double quotes to
        // make valid JSON. Setting the field through reflection lets onClickLiveStatus read these
        // runs without a search.
        ReflectionHelpers.setField(live, "jsonResponseString", runs.replace('\'', '"'));
        // D has arr and dep true with delayDep 135 minutes, shown as departed at 05:10 with Delay
        // - 02:15. A has arrived only, with delayArr -5, shown as No delay. L arrived 20 minutes
        // late, giving 03:05 and 00:20. S is at the source BCT, and E is at NDLS, the destination.
        String[][] expected = {
                {"S", "Yet to start from source"},
                {"D", "Latest update : Departed Kota Jn (KOTA) at 05:10. Delay - 02:15"},
                {"A", "Latest update : Arrived at Kota Jn (KOTA). No delay."},
                {"L", "Latest update : Arrived at Kota Jn (KOTA) at 03:05. Delay - 00:20"},
                {"E", "The train has reached its destination"}};
        for (String[] run : expected) {
            Dialog before = ShadowDialog.getLatestDialog();
            ((TextView) live.findViewById(R.id.autoComplete_date)).setText(run[0]);
            live.onClickLiveStatus(null);
            // A new dialog must appear on each pass, so a leftover alert from the previous run
            // cannot satisfy the text check.
            assertNotSame(before, latestDialog());
            assertEquals(run[1], dialogText());
        }
    }

    @Test
    public void badNumberUnknownTrainAndADateWithNoRunAreRefused() throws Exception {
        IRCTCTrainLiveStatusActivity live = openLiveStatus();
        ((TextView) live.findViewById(R.id.autocomplete_trainnumber)).setText("1234");
        live.onClickSearchTrain(null);
        // Four digits fail the local check, so the alert is read at once without waiting for an
        // answer.
        assertEquals("Please enter a valid 5 digit train number.", dialogText());

        Dialog before = latestDialog();
        ((TextView) live.findViewById(R.id.autocomplete_trainnumber)).setText("99999");
        live.onClickSearchTrain(null);
        // A five-digit number the server does not know is refused by its answer, read with
        // nextAlert, and the date panel stays hidden.
        assertEquals(live.getString(R.string.train_live_status_is_not), nextAlert(before));
        assertEquals(View.GONE, live.findViewById(R.id.layout_date).getVisibility());

        search(live, "12951", R.id.layout_date);
        ((TextView) live.findViewById(R.id.autoComplete_date)).setText("01-Jan-2000");
        live.onClickLiveStatus(null);
        // A date with no matching run gets the not-currently message, and no results screen is
        // started.
        assertEquals(live.getString(R.string.train_live_status_is_not_currently), dialogText());
        assertNull(shadowOf(live).getNextStartedActivity());
    }
}
