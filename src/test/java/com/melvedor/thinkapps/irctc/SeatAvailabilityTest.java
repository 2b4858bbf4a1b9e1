/*
 * Robolectric tests for seat availability. They go from home tile 4 to the results screen by train
 * number, from the booking tile to the train list when no train is chosen (run in Hindi), re-query
 * after a quota or date change, and show errors for a past date, a missing class or a train that
 * doesn't serve the route. `seatScreen` fills the train and both stations. `pickItem` answers the
 * list dialogs. `days` flattens the result rows into strings of the form "date class1 class2". The
 * search, alert and date-picking helpers come from `FindTrainsTest`.
 */
package com.melvedor.thinkapps.irctc;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.managers.IRCTCBookingManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.melvedor.thinkapps.irctc.FindTrainsTest.alertText;
import static com.melvedor.thinkapps.irctc.FindTrainsTest.homeAndClickTile;
import static com.melvedor.thinkapps.irctc.FindTrainsTest.openRowMenu;
import static com.melvedor.thinkapps.irctc.FindTrainsTest.pickDate;
import static com.melvedor.thinkapps.irctc.FindTrainsTest.text;
import static com.melvedor.thinkapps.irctc.FindTrainsTest.trainRows;
import static com.melvedor.thinkapps.irctc.FindTrainsTest.waitForAlert;
import static com.melvedor.thinkapps.irctc.FindTrainsTest.waitForSeats;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SeatAvailabilityTest extends AppTestBase {

    private static IRCTCTrainSeatAvailabilityActivity seatScreen(String train, String src, String dst) {
        IRCTCTrainSeatAvailabilityActivity sa = follow(homeAndClickTile(4), IRCTCTrainSeatAvailabilityActivity.class);
        ((TextView) sa.findViewById(R.id.edittext_trainno)).setText(train);
        ((TextView) sa.findViewById(R.id.autotxtview_src)).setText(src);
        ((TextView) sa.findViewById(R.id.autotxtview_dst)).setText(dst);
        return sa;
    }

    /** Picks item i of the list dialog just shown (quota or class). */
    private static void pickItem(int i) {
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, i, i);
        idle();
    }

    private static String view(IRCTCTrainSeatAvailabilityResultsViewActivity sar, int id) {
        return ((TextView) sar.findViewById(id)).getText().toString();
    }

    /** The day rows shown: "date class1 class2". */
    private static List<String> days(IRCTCTrainSeatAvailabilityResultsViewActivity sar) {
        // The measure specs are passed as plain ints, which reads as unspecified mode; the
        // 5000-pixel layout gives every day row a child view.
        ListView list = (ListView) sar.findViewById(R.id.listview_seatcell);
        list.measure(1080, 5000);
        list.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a date view, such as headers, are skipped.
            if (row.findViewById(R.id.txtview_date) != null) {
                rows.add(text(row, R.id.txtview_date) + " " + text(row, R.id.txtview_class1_avail) + " " + text(row, R.id.txtview_class2_avail));
            }
        }
        return rows;
    }

    /**
     * Works on a clone so the caller's calendar is unchanged; for example `day(today, 3)` is three
     * days ahead, formatted as dd-MM-yyyy.
     */
    private static String day(Calendar date, int plus) {
        Calendar c = (Calendar) date.clone();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    private static IRCTCTrainSeatAvailabilityResultsViewActivity resultsFor12952InThirdAC() throws Exception {
        IRCTCTrainSeatAvailabilityActivity sa = seatScreen("12952 - NEW DELHI RAJDHANI", "New Delhi (NDLS)", "Mumbai Central (BCT)");
        sa.onClickSeat(null);
        // Position 3 of the class list is the one expected to show as "Class-3A" on the results
        // screen.
        pickItem(3);
        sa.onClickCheckAvailability(null);
        return followWhenStarted(sa, IRCTCTrainSeatAvailabilityResultsViewActivity.class);
    }

    @Test
    public void homeTileToResultsByTrainNumber() throws Exception {
        IRCTCTrainSeatAvailabilityResultsViewActivity sar = resultsFor12952InThirdAC();
        Calendar today = Calendar.getInstance();
        // Four spaces separate the train name and number from the journey date.
        assertEquals("NEW DELHI RAJDHANI(12952)    " + day(today, 0), view(sar, R.id.txtview_trainname));
        assertEquals("NDLS to BCT", view(sar, R.id.txtview_fromtostation));
        assertEquals("Class-3A", view(sar, R.id.txtview_class1));
        assertEquals("General", view(sar, R.id.btn_quota));
        List<String> days = days(sar);
        assertEquals(6, days.size());
        // The first of the six rows is today; "--" fills the second class column because only one
        // class was asked for.
        assertEquals(day(today, 0) + " AVAILABLE-0120 --", days.get(0));

        sar.onClickTrainSchedule(null);
        assertEquals("12952", shadowOf(sar).getNextStartedActivity().getStringExtra("TrainName"));
        sar.onClickExpressBook(null);
        // Express booking sends the user to the screen that saves login details, and the chosen
        // train, class and quota are stored in the booking manager.
        assertEquals(IRCTCSaveIRCTCLoginViewActivity.class.getName(), shadowOf(sar).getNextStartedActivity().getComponent().getClassName());
        IRCTCBookingManager booking = IRCTCBookingManager.getManagerInstatnce();
        assertEquals(Arrays.asList("12952", "3A", "GN"), Arrays.asList(booking.getTrainNumber(), booking.getJourneyClass(), booking.getQuota()));
    }

    @Test
    public void withoutTrainNumberTheTrainListRunsInHindiWithTheChosenQuota() throws Exception {
        // The default locale is saved and restored in `finally` so the change to Hindi does not
        // leak into other tests.
        Locale locale = Locale.getDefault();
        try {
            // the app's own choice of Hindi (Helpers.showLanguageSelectPopup, LogoActivity)
            Locale.setDefault(new Locale("hi"));
            // from the booking tile: no train chosen yet, so "choose a train first" -> Yes
            IRCTCBookingManager.getManagerInstatnce().resetBookingDetails();
            IRCTCHomeActivity home = homeAndClickTile(7);
            latestDialog().findViewById(R.id.btn_book_tickets).performClick();
            latestDialog().findViewById(R.id.btn_right).performClick();
            IRCTCTrainSeatAvailabilityActivity sa = follow(home, IRCTCTrainSeatAvailabilityActivity.class);
            ((TextView) sa.findViewById(R.id.autotxtview_src)).setText("Mumbai Central (BCT)");
            ((TextView) sa.findViewById(R.id.autotxtview_dst)).setText("Kota Jn (KOTA)");
            sa.onClickQuota(null);
            // Position 3 of the quota list is the Ladies quota, whose berths are checked on the
            // train row.
            pickItem(3);
            sa.onClickCheckAvailability(null);
            IRCTCFindTrainsResultsActivity ftr = followWhenStarted(sa, IRCTCFindTrainsResultsActivity.class);
            waitForSeats(ftr);
            List<View> rows = trainRows(ftr);
            // The two trains found between Mumbai Central and Kota.
            assertEquals(2, rows.size());
            View row = rows.get(0);
            assertEquals("MUMBAI RAJDHANI (12951)", text(row, R.id.txtview_train_name));
            // Ladies quota: none in 1A and 2A, 4 berths in 3A
            assertEquals(Arrays.asList(" NA", " NA", "0004"), Arrays.asList(text(row, R.id.txtview_seats_1),
                    text(row, R.id.txtview_seats_2), text(row, R.id.txtview_seats_3)));
            assertEquals(1111, row.findViewById(R.id.imgview_info).getTag());
            assertEquals(Arrays.asList("View Train Schedule", "Get Availability", "First AC", "Second AC", "Third AC"), openRowMenu(row));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void quotaAndDateChangesAskAgain() throws Exception {
        final IRCTCTrainSeatAvailabilityResultsViewActivity sar = resultsFor12952InThirdAC();
        Calendar today = Calendar.getInstance();

        sar.onClickQuota(null);
        // Position 1 is Tatkal; the results reload asynchronously, so the test waits until the
        // first row shows the Tatkal count.
        pickItem(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return days(sar).get(0).contains("AVAILABLE-0024");
            }
        });
        assertEquals("Tatkal", view(sar, R.id.btn_quota));
        assertEquals("TQ", IRCTCBookingManager.getManagerInstatnce().getQuota());

        // A date three days ahead; the wait below ends once the first row starts with that date.
        final Calendar later = (Calendar) today.clone();
        later.add(Calendar.DAY_OF_MONTH, 3);
        sar.onClickDate(null);
        pickDate(later);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return days(sar).get(0).startsWith(day(later, 0));
            }
        });
        assertEquals(day(later, 0) + " AVAILABLE-0024 --", days(sar).get(0));
        assertEquals("NEW DELHI RAJDHANI(12952)    " + day(later, 0), view(sar, R.id.txtview_trainname));
        // The new date is also stored in the booking manager, in the same dd-MM-yyyy form.
        assertEquals(day(later, 0), IRCTCBookingManager.getManagerInstatnce().getJourneyDate());
    }

    @Test
    public void pastDateAndServerErrorsShowTheirMessages() throws Exception {
        IRCTCTrainSeatAvailabilityActivity sa = seatScreen("12952", "New Delhi (NDLS)", "Mumbai Central (BCT)");
        // The date shown before the bad pick; rejecting yesterday must leave this field unchanged.
        String shown = ((TextView) sa.findViewById(R.id.edittext_date)).getText().toString();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        sa.onClickDate(null);
        pickDate(yesterday);
        assertEquals("Please select a future date.", alertText());
        assertEquals(shown, ((TextView) sa.findViewById(R.id.edittext_date)).getText().toString());

        // Sleeper Class (the default) is not in 12952
        sa.onClickCheckAvailability(null);
        waitForAlert("Class SL does not exist in this train");

        ((TextView) sa.findViewById(R.id.edittext_trainno)).setText("12301");
        sa.onClickCheckAvailability(null);
        // A train that does not serve the route shows an error, and neither error starts a results
        // screen.
        waitForAlert("Train 12301 does not run between NDLS and BCT");
        assertEquals(null, shadowOf(sa).getNextStartedActivity());
    }
}
