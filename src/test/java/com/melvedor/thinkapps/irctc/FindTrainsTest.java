/*
 * Checks the train search flow under Robolectric, from the home grid through the search screen to
 * the results list. Helpers lay out the grid and the list so their child views exist, read row
 * texts and background colours, and open a row's popup menu. The search helper fills both
 * stations, optionally picks a date in the date dialog, and sets the running-only checkbox before
 * searching. Seat labels arrive after the list is drawn, so tests poll until they are filled. A
 * sort test builds the results screen directly from a JSON intent extra to check each sort key.
 */
package com.melvedor.thinkapps.irctc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.helpers.Default;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindTrainsTest extends AppTestBase {

    /** Home screen with its grid laid out; tile i is clicked. */
    static IRCTCHomeActivity homeAndClickTile(int i) {
        StorageHelper.setStringObject("chosen_language", "english");
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.menu_grid_view);
        // Plain ints passed to measure carry no mode bits, which makes them UNSPECIFIED measure
        // specs with sizes 1080 and 1920. Laying the grid out creates its children, so
        // getChildAt(i) can be passed to performItemClick.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.performItemClick(grid.getChildAt(i), i, i);
        return home;
    }

    /** The train rows on screen (ad rows left out), laid out afresh. */
    static List<View> trainRows(IRCTCFindTrainsResultsActivity ftr) {
        ListView list = (ListView) ftr.findViewById(R.id.listview_trains_data);
        // The tall 8000 height lets the list create a child for every row it would show. Rows
        // without a train-name view are skipped.
        list.measure(1080, 8000);
        list.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.txtview_train_name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int background(View row, int id) {
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    /** Waits until the first seat label of every train row is filled in. */
    static void waitForSeats(final IRCTCFindTrainsResultsActivity ftr) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads rows from a fresh layout on each poll, so rows bound after an earlier poll
                // are counted too.
                for (View row : trainRows(ftr)) {
                    if (text(row, R.id.txtview_seats_1).isEmpty()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Opens a row's menu and returns its item titles; the menu list stays in popupList(). */
    static List<String> openRowMenu(View row) {
        // Clicking the row shows a PopupWindow. After idling, its content is the latest popup
        // window's list, and each adapter item's string value is taken as its title.
        row.performClick();
        idle();
        ListView menu = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        return titles;
    }

    static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView();
    }

    static String alertText() {
        return ((SweetAlertDialog) latestDialog()).getContentText();
    }

    /** Picks a date in the date dialog the screen has just shown. */
    static void pickDate(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static IRCTCFindTrainsActivity findTrainsScreen() {
        IRCTCHomeActivity home = homeAndClickTile(0);
        return follow(home, IRCTCFindTrainsActivity.class);
    }

    /**
     * The date dialog is used only when a date is given, so a null date leaves the screen's own
     * date unchanged.
     */
    static void search(IRCTCFindTrainsActivity ft, String src, String dst, Calendar date, boolean onlyRunning) {
        ((TextView) ft.findViewById(R.id.src_station)).setText(src);
        ((TextView) ft.findViewById(R.id.dst_station)).setText(dst);
        if (date != null) {
            ft.onClickDateView(null);
            pickDate(date);
        }
        ((CheckBox) ft.findViewById(R.id.cb_show_train)).setChecked(onlyRunning);
        ft.onClickFindTrains(null);
    }

    @Test
    public void homeTileToTrainListWithFaresAndSeatLabels() throws Exception {
        IRCTCFindTrainsActivity ft = findTrainsScreen();
        search(ft, "Mumbai Central (BCT)", "Kota Jn (KOTA)", null, true);
        IRCTCFindTrainsResultsActivity ftr = followWhenStarted(ft, IRCTCFindTrainsResultsActivity.class);
        assertEquals("Mumbai Central (BCT) - Kota Jn (KOTA)", ((TextView) ftr.findViewById(R.id.txtview_title)).getText().toString());
        waitForSeats(ftr);

        List<View> rows = trainRows(ftr);
        assertEquals(2, rows.size());
        View row = rows.get(0);
        assertEquals("MUMBAI RAJDHANI (12951)", text(row, R.id.txtview_train_name));
        assertEquals("MUMBAI JAIPUR SF EXP (12955)", text(rows.get(1), R.id.txtview_train_name));
        // The average speed follows from distance over duration: 921 km in 9.75 hours is about
        // 94.5, shown as 94 km/hr.
        assertEquals(Arrays.asList("17:00", "BCT", "02:45", "KOTA", "Yes", "9 hr 45 min", "921 km", "94 km/hr"),
                Arrays.asList(text(row, R.id.txtview_departure_time), text(row, R.id.txtview_origin),
                        text(row, R.id.txtview_arrival_time), text(row, R.id.txtview_destination), text(row, R.id.txtview_pantry),
                        text(row, R.id.txtview_duration), text(row, R.id.txtview_distance), text(row, R.id.txtview_avgspeed)));
        // Sunday's label is green because the train runs that day, while a day it does not run is
        // grey, as a later test shows.
        assertEquals(Color.rgb(0, 153, 76), ((TextView) row.findViewById(R.id.txtview_sun)).getCurrentTextColor());
        // The fourth class slot is empty. Its class, fare and seats join with only the one
        // separator between fare and seats, giving " ".
        assertEquals(Arrays.asList("1A ₹3527 0002", "2A ₹2130 0040", "3A ₹1540 0120", " "),
                Arrays.asList(text(row, R.id.txtview_fare_1_2) + " " + text(row, R.id.txtview_fare_1_1) + " " + text(row, R.id.txtview_seats_1),
                        text(row, R.id.txtview_fare_2_2) + " " + text(row, R.id.txtview_fare_2_1) + " " + text(row, R.id.txtview_seats_2),
                        text(row, R.id.txtview_fare_3_2) + " " + text(row, R.id.txtview_fare_3_1) + " " + text(row, R.id.txtview_seats_3),
                        text(row, R.id.txtview_fare_4_2) + text(row, R.id.txtview_fare_4_1) + " " + text(row, R.id.txtview_seats_4)));
        // A class with seats free gets Default.GREEN_IRCTC as the background of its seat label.
        assertEquals(Default.GREEN_IRCTC, background(row, R.id.txtview_seats_1));
        assertEquals("SL", text(rows.get(1), R.id.txtview_fare_3_2));
        assertEquals("0300", text(rows.get(1), R.id.txtview_seats_3));

        // share: the text of the list
        ftr.onClickShare(null);
        Intent chooser = shadowOf(ftr).getNextStartedActivity();
        // The shared text is the EXTRA_INTENT inside the chooser intent. The assertion message
        // prints the whole text when the expected block is not found.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("MUMBAI RAJDHANI (12951)\n17:00 BCT ->02:45 KOTA\nMon Tue Wed Thu Fri Sat Sun \n"
                + "Travel Time - 9 hr 45 min\nPantry - Yes\nDistance - 921 km\nAvg Speed - 94 km/hr\n"));

        // the row menu: the schedule, or the availability of one class
        assertEquals(Arrays.asList("View Train Schedule", "Get Availability", "First AC", "Second AC", "Third AC"), openRowMenu(row));
        // Menu item 0 opens the schedule, and the started intent's TrainName extra keeps a
        // trailing space.
        popupList().performItemClick(null, 0, 0);
        assertEquals("12951-MUMBAI RAJDHANI ", shadowOf(ftr).getNextStartedActivity().getStringExtra("TrainName"));
        openRowMenu(row);
        // Menu item 4, Third AC, opens seat availability for class 3A on the BCT to KOTA run.
        popupList().performItemClick(null, 4, 4);
        IRCTCTrainSeatAvailabilityResultsViewActivity sar = followWhenStarted(ftr, IRCTCTrainSeatAvailabilityResultsViewActivity.class);
        assertEquals("Class-3A", ((TextView) sar.findViewById(R.id.txtview_class1)).getText().toString());
        assertEquals("BCT to KOTA", ((TextView) sar.findViewById(R.id.txtview_fromtostation)).getText().toString());
    }

    @Test
    public void aLaterSeatAnswerForTheLastTrainShowsToo() throws Exception {
        // 12955 alone: 2A and 3A come in one answer, SL in another; the list redraws after each.
        IRCTCFindTrainsActivity ft = findTrainsScreen();
        search(ft, "Mumbai Central (BCT)", "Jaipur Jn (JP)", null, false);
        IRCTCFindTrainsResultsActivity ftr = followWhenStarted(ft, IRCTCFindTrainsResultsActivity.class);
        // Holds the list item at index 1 so its seats can be read each time the adapter reports a
        // change.
        final IRCTCTrainData train = (IRCTCTrainData) ftr.listItems.get(1);
        final List<String> drawn = new ArrayList<>();
        ((ListView) ftr.findViewById(R.id.listview_trains_data)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                drawn.add(String.valueOf(train.getSeats()));
            }
        });
        // Records the seats after every redraw and passes only when the latest record holds both
        // the 2A value and the SL value. A redraw after only one answer is not enough.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !drawn.isEmpty() && drawn.get(drawn.size() - 1).contains("0040") && drawn.get(drawn.size() - 1).contains("0300");
            }
        });
    }

    @Test
    public void sortDialogReordersByEachOfItsFiveKeys() {
        // departure A B C; arrival C B A; duration B C A; distance C A B; speed (fastest first) A C B
        String trains = "[" + train("A", "06.00", "23.00", "17.00", "400", "100") + ","
                + train("B", "09.30", "11.15", "1.45", "1200", "50") + ","
                + train("C", "22.10", "07.00", "8.50", "300", "70") + "]";
        // The results screen is started directly with the trains as JSON, so no search or server
        // is involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IRCTCFindTrainsResultsActivity.class)
                .putExtra("title", "T").putExtra("weekday", "Monday").putExtra("trainsData", trains);
        IRCTCFindTrainsResultsActivity ftr = Robolectric.buildActivity(IRCTCFindTrainsResultsActivity.class, intent).setup().get();
        // Departures of 06.00, 09.30 and 22.10 already put the trains in order A, B, C before any
        // sort.
        assertEquals("ABC", order(ftr));
        int[] buttons = {R.id.btn_sort_arrivaltime, R.id.btn_sort_traveltime, R.id.btn_sort_distance,
                R.id.btn_sort_avgspeed, R.id.btn_sort_departuretime};
        String[] expected = {"CBA", "BCA", "CAB", "ACB", "ABC"};
        // Each pass opens the sort dialog, clicks one key and checks both the new order and that
        // the dialog has closed. For example, arrivals 23.00, 11.15 and 07.00 give CBA, and speeds
        // 100, 50 and 70 give ACB with the fastest first.
        for (int i = 0; i < buttons.length; i++) {
            ftr.onClickSortBy(null);
            Dialog dialog = latestDialog();
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(expected[i], order(ftr));
            assertTrue(!dialog.isShowing());
        }
    }

    private static String train(String name, String dep, String arr, String duration, String distance, String speed) {
        // The train number is "0000" followed by the letter's offset from 'A', formatted by %s, so
        // A, B and C become 00000, 00001 and 00002. Classes and fares are left empty.
        return String.format("{\"trainNumber\":\"0000%s\",\"trainName\":\"%s\",\"originStation\":\"New Delhi (NDLS)\","
                + "\"departureTime\":\"%s\",\"destinationStation\":\"Kota Jn (KOTA)\",\"arrivalTime\":\"%s\",\"daysOfWeek\":\"1111111\","
                + "\"classes\":\"\",\"fares\":[],\"distance\":\"%s\",\"duration\":\"%s\","
                + "\"avgSpeed\":\"%s\",\"pantry\":\"0\"}", name.charAt(0) - 'A', name, dep, arr, distance, duration, speed);
    }

    private static String order(IRCTCFindTrainsResultsActivity ftr) {
        StringBuilder names = new StringBuilder();
        for (View row : trainRows(ftr)) {
            // Only the first character of each train name is kept, so the order reads as a string
            // such as "CAB".
            names.append(text(row, R.id.txtview_train_name).charAt(0));
        }
        return names.toString();
    }

    @Test
    public void onlyTrainsRunningThatDayAndTheInfoIcon() throws Exception {
        // 12002 (NDLS - BPL) does not run on Fridays
        Calendar friday = Calendar.getInstance();
        // Moves forward a day at a time until the date is a Friday. If today is already a Friday,
        // today is used.
        while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            friday.add(Calendar.DAY_OF_MONTH, 1);
        }
        IRCTCFindTrainsActivity ft = findTrainsScreen();
        search(ft, "New Delhi (NDLS)", "Bhopal Jn (BPL)", friday, true);
        IRCTCFindTrainsResultsActivity ftr = followWhenStarted(ft, IRCTCFindTrainsResultsActivity.class);
        // With running-only checked, a train that does not run on the chosen day leaves no rows.
        assertEquals(0, trainRows(ftr).size());

        // The second search unchecks running-only and passes no date, so the train appears again
        // for the checks below.
        search(ft, "New Delhi (NDLS)", "Bhopal Jn (BPL)", null, false);
        ftr = followWhenStarted(ft, IRCTCFindTrainsResultsActivity.class);
        View row = trainRows(ftr).get(0);
        assertEquals("BHOPAL SHATABDI (12002)", text(row, R.id.txtview_train_name));
        assertEquals(9999, row.findViewById(R.id.imgview_info).getTag());
        assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.txtview_fri)).getCurrentTextColor());
        // For a train that does not run on the selected date, the menu offers the schedule and a
        // notice instead of the availability and class items.
        assertEquals(Arrays.asList("View Train Schedule", "Does not run on the selected date"), openRowMenu(row));
    }

    @Test
    public void seatLabelOfAFullClassShowsItsWaitingListInRed() throws Exception {
        // the booking of PNR 4567890123 fills 1A (GN) of 12301 on its first run 5 days from today
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 5);
        // If the date five days ahead is a Sunday, it moves on to Monday, so the picked date is
        // never a Sunday.
        if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        IRCTCFindTrainsActivity ft = findTrainsScreen();
        search(ft, "Howrah Jn (HWH)", "New Delhi (NDLS)", date, true);
        IRCTCFindTrainsResultsActivity ftr = followWhenStarted(ft, IRCTCFindTrainsResultsActivity.class);
        waitForSeats(ftr);
        View row = trainRows(ftr).get(0);
        assertEquals("WL1", text(row, R.id.txtview_seats_1));
        // A full class shows its waiting list position in red, while the next class with seats
        // stays green.
        assertEquals(Color.RED, background(row, R.id.txtview_seats_1));
        assertEquals("0040", text(row, R.id.txtview_seats_2));
        assertEquals(Default.GREEN_IRCTC, background(row, R.id.txtview_seats_2));
    }

    @Test
    public void emptyUnknownOrUnconnectedStationsShowTheirMessages() throws Exception {
        IRCTCFindTrainsActivity ft = findTrainsScreen();
        // A destination of a single space counts as empty and gives the screen's
        // please-enter-valid-source message at once, without polling.
        search(ft, "New Delhi (NDLS)", " ", null, false);
        assertEquals(ft.getString(R.string.please_enter_valid_source), alertText());

        search(ft, "Nowhere", "New Delhi (NDLS)", null, false);
        // Station errors from the search request arrive later, so the test polls for the matching
        // alert.
        waitForAlert("Invalid station code");

        search(ft, "New Delhi (NDLS)", "Howrah Jn (HWH)", null, false);
        waitForAlert("No direct trains between NDLS and HWH");
        // None of the failed searches opened the results screen.
        assertEquals(null, shadowOf(ft).getNextStartedActivity());
    }

    /**
     * Polls until the latest dialog is a SweetAlertDialog that is showing with exactly the given
     * text. Another dialog left on screen does not satisfy it.
     */
    static void waitForAlert(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = latestDialog();
                return dialog instanceof SweetAlertDialog && dialog.isShowing()
                        && message.equals(((SweetAlertDialog) dialog).getContentText());
            }
        });
    }
}
