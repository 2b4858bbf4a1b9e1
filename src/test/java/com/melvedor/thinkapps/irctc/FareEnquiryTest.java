/*
 * Checks the fare enquiry flow under Robolectric, from the home grid to the fare results screen.
 * Tests fill the train, source and destination fields, pick class, quota and age group from list
 * dialogs, and request the fare. They then read the results list as "name=value" strings led by
 * the class label. The same search screen is reused across several requests in one test, so
 * choices made earlier stay in effect for later requests. Validation and server errors are read
 * from the SweetAlert dialog, and a past date from the date picker is refused.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FareEnquiryTest extends AppTestBase {

    /**
     * Sets english as the chosen language, then opens the fare screen through home grid position
     * 10 by calling onItemClick directly.
     */
    private static IRCTCTrainFareViewActivity openFareScreen() {
        StorageHelper.setStringObject("chosen_language", "english");
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.menu_grid_view);
        home.onItemClick(grid, null, 10, 10);
        return follow(home, IRCTCTrainFareViewActivity.class);
    }

    /**
     * Opens a new fare screen for every call and fills its three text fields.
     */
    private static IRCTCTrainFareViewActivity fill(String train, String src, String dst) {
        IRCTCTrainFareViewActivity fare = openFareScreen();
        ((TextView) fare.findViewById(R.id.edittext_trainno)).setText(train);
        ((TextView) fare.findViewById(R.id.autotxtview_src)).setText(src);
        ((TextView) fare.findViewById(R.id.autotxtview_dst)).setText(dst);
        return fare;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks an item of the list dialog (class, quota or age) that the screen has just opened. */
    private static void pick(int which) {
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    /** The text of the alert the screen shows ("" while none is up). */
    private static String alertText() {
        // The latest dialog may be a list or date dialog without the SweetAlert content view. The
        // lookup then returns null, which is read as "".
        TextView message = (TextView) latestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return message == null ? "" : message.getText().toString();
    }

    /** The class label and the "name=value" rows of the results screen (ad slots skipped). */
    private static List<String> rows(IRCTCTrainFareResultsViewActivity results) {
        ListView list = (ListView) results.findViewById(R.id.listview_farecell);
        List<String> rows = new ArrayList<String>();
        rows.add(text(results, R.id.txtview_classlabel));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = list.getAdapter().getView(i, null, list);
            // Only cells with a name view become rows, so a list of six cells that holds one ad
            // slot yields five fare rows after the class label.
            if (cell.findViewById(R.id.txtview_name) != null) {
                rows.add(text(cell, R.id.txtview_name) + "=" + text(cell, R.id.txtview_value));
            }
        }
        return rows;
    }

    /**
     * Each request starts a new results screen, and followWhenStarted returns it once started.
     */
    private static List<String> getFare(IRCTCTrainFareViewActivity fare) throws Exception {
        fare.onClickGetFare(null);
        return rows(followWhenStarted(fare, IRCTCTrainFareResultsViewActivity.class));
    }

    /**
     * This overload takes a View, while the earlier one takes an Activity. Java picks the Activity
     * version for the results screen and this one for list cells.
     */
    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void fareFromTheHomeTileToTheFareRows() throws Exception {
        IRCTCTrainFareViewActivity fare = fill("12951 - MUMBAI RAJDHANI", "Kota Jn (KOTA)", "Mumbai Central (BCT)");
        // Swapping turns source KOTA and destination BCT into BCT to KOTA. The saved fields show
        // the swapped values when the screen is reopened.
        fare.onClickSwap(null);
        fare.onClickSeat(null);
        // Class list item 2 yields the "2A" label checked below.
        pick(2);
        fare.onClickGetFare(null);

        IRCTCTrainFareResultsViewActivity results = followWhenStarted(fare, IRCTCTrainFareResultsViewActivity.class);
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
        // The title is the train name with its number in brackets, five spaces, and the journey
        // date as dd-MM-yyyy. Today's date is the default, since no date was picked.
        assertEquals("MUMBAI RAJDHANI(12951)     " + today, text(results, R.id.txtview_trainname));
        assertEquals("BCT to KOTA", text(results, R.id.txtview_fromtostation));
        // The total is the sum of the rows above it: 1934 + 50 + 45 + 101 = 2130.
        assertEquals(Arrays.asList("2A", "Base Fare=1934", "Reservation Charge=50", "Superfast Charge=45", "GST=101",
                "Total Fare=2130"), rows(results));

        results.onClickShare(null);
        // Sharing starts a chooser, and the text to share is on the intent inside its
        // EXTRA_INTENT.
        Intent share = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Fare/Changes  Total Fare\n2A  2130\n"));

        // A new fare screen shows the train and the swapped stations from the last request.
        IRCTCTrainFareViewActivity again = openFareScreen();
        assertEquals("12951 - MUMBAI RAJDHANI", text(again, R.id.edittext_trainno));
        assertEquals("Mumbai Central (BCT)", text(again, R.id.autotxtview_src));
        assertEquals("Kota Jn (KOTA)", text(again, R.id.autotxtview_dst));
    }

    @Test
    public void classQuotaAndAgeGroupReachTheServerAsCodes() throws Exception {
        IRCTCTrainFareViewActivity fare = fill("12955", "BCT", "ST");
        fare.onClickAge(null);
        pick(0);
        // With no class picked, the fare is for SL and there is no GST row: 72 + 20 + 30 = 122.
        assertEquals(Arrays.asList("SL", "Base Fare=72", "Reservation Charge=20", "Superfast Charge=30", "Total Fare=122"),
                getFare(fare));

        fare.onClickSeat(null);
        pick(3);
        fare.onClickQuota(null);
        pick(1);
        fare.onClickAge(null);
        pick(2);
        // Quota item 1 adds a Tatkal Charge row, giving 237 + 40 + 45 + 71 + 20 = 413.
        assertEquals(Arrays.asList("3A", "Base Fare=237", "Reservation Charge=40", "Superfast Charge=45",
                "Tatkal Charge=71", "GST=20", "Total Fare=413"), getFare(fare));

        fare.onClickAge(null);
        pick(3);
        // Age group items 2 and 3 give the same base fare of 237, while item 1 gives 395.
        assertEquals("Base Fare=237", getFare(fare).get(1));
        fare.onClickAge(null);
        pick(1);
        assertEquals("Base Fare=395", getFare(fare).get(1));
    }

    @Test
    public void wrongInputAndServerErrorsShowTheirMessage() throws Exception {
        IRCTCTrainFareViewActivity fare = fill("", "BCT", "ST");
        fare.onClickGetFare(null);
        assertEquals(fare.getString(R.string.please_enter_valid_train_number), alertText());
        ((TextView) fare.findViewById(R.id.edittext_trainno)).setText("12955");
        // Clearing the destination with its remove button is enough to fail the source/destination
        // check.
        fare.findViewById(R.id.remove_dst_station).performClick();
        fare.onClickGetFare(null);
        assertEquals(fare.getString(R.string.please_enter_valid_source_dest), alertText());

        ((TextView) fare.findViewById(R.id.autotxtview_dst)).setText("New Delhi (NDLS)");
        fare.onClickGetFare(null);
        // The alert for the missing destination is still up while the request runs, so polling
        // waits for text starting with "Train", which only the server answer has.
        waitFor(() -> alertText().startsWith("Train"));
        assertEquals("Train 12955 does not run between BCT and NDLS", alertText());
        ((TextView) fare.findViewById(R.id.autotxtview_dst)).setText("JP");
        fare.onClickSeat(null);
        pick(4);
        fare.onClickGetFare(null);
        waitFor(() -> alertText().startsWith("Class"));
        assertEquals("Class CC does not exist in this train", alertText());
        // Neither server error opened a results screen.
        assertNull(shadowOf(fare).getNextStartedActivity());

        String before = text(fare, R.id.edittext_date);
        fare.onClickDate(null);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Confirming yesterday must leave the date field as it was and show the future-date alert.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please select a future date.", alertText());
        assertEquals(before, text(fare, R.id.edittext_date));
    }
}
