/*
 * Robolectric tests for PNR lookup: results from the home tile, input validation and unknown PNRs,
 * saved PNRs reread from the cache when the server is unreachable, travel-reminder alarms and the
 * hourly background check that reports status changes. `openPnrScreen` always picks English and
 * opens the PNR screen from home tile 2. `getPnr` types a number and submits it. Where the first
 * lookup of a session asks about reminders, `answerReminder` must answer before the results screen
 * starts. `texts` and `rows` flatten visible text into strings joined by "|" so that whole rows
 * can be matched with `contains`.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.DestinationAlarm.DestinationAlarmReceiver;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PNR status, saved PNRs, travel reminders and the status-change notification. */
public class PnrStatusTest extends AppTestBase {

    /**
     * English is chosen first so the labels and messages match the English strings asserted in
     * these tests.
     */
    private static IRCTCPNRViewActivity openPnrScreen() {
        StorageHelper.setStringObject("chosen_language", "english");
        IRCTCHomeActivity home = Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.menu_grid_view);
        home.onItemClick(grid, null, 2, 2);
        return follow(home, IRCTCPNRViewActivity.class);
    }

    /**
     * Submits through the button's click handler, passing a null view.
     */
    private static void getPnr(IRCTCPNRViewActivity screen, String pnr) {
        ((EditText) screen.findViewById(R.id.autotxtview_pnrnum)).setText(pnr);
        screen.onClickGetPNR(null);
    }

    /** Answers the travel-reminder question shown once the train's schedule is known. */
    private static void answerReminder(int button) throws Exception {
        // The wait leaves out progress dialogs, because a `ProgressDialog` is itself an
        // `AlertDialog` and would otherwise be answered while the lookup is still running.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) latestDialog()).getButton(button).performClick();
    }

    private static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of every TextView under a view. */
    private static String texts(View view) {
        // A `TextView` ends the walk at that view, so text-based widgets such as buttons add their
        // own text and nothing below them.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Each adapter row is built fresh with a null convert view, so all positions are read no
     * matter what is laid out; rows are separated by newlines.
     */
    private static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            all.append(texts(adapter.getView(i, null, list))).append("\n");
        }
        return all.toString();
    }

    @Test
    public void pnrFromTheHomeTileShowsThePassengers() throws Exception {
        IRCTCPNRViewActivity pnrScreen = openPnrScreen();
        getPnr(pnrScreen, "1234567890");
        // Turning the reminder down lets the results open without any alarms being set.
        answerReminder(DialogInterface.BUTTON_NEGATIVE);
        IRCTCPNRResultsViewActivity results = followWhenStarted(pnrScreen, IRCTCPNRResultsViewActivity.class);

        assertEquals("PNR : 1234567890", text(results, R.id.textView2));
        assertEquals("MUMBAI RAJDHANI (*12951)", text(results, R.id.txtview_trainnamelabel));
        assertEquals("Mumbai Central (BCT) to New Delhi (NDLS)", text(results, R.id.txtview_fromtostationlabel));
        // Only the dd-dd-dddd shape is checked, because the boarding date changes from run to run.
        assertTrue(text(results, R.id.txtview_boardingdatelabel).matches("Boarding Date : \\d\\d-\\d\\d-\\d{4}"));
        assertEquals("17:00 BCT → 08:32 NDLS", text(results, R.id.txtview_boardingpoint));
        assertEquals("Class : Third AC", text(results, R.id.txtview_classlabel));
        assertEquals("CHART NOT PREPARED", text(results, R.id.txtview_chartingstatus));
        String rows = rows((ListView) results.findViewById(R.id.listview_pnrstatus));
        // Each passenger row reads name, booking status and current status, for example "Passenger
        // 2|W/L 12,GNWL|RAC 4|".
        assertTrue(rows, rows.contains("Passenger 1|CNF/B1/23/GN|CNF|"));
        assertTrue(rows, rows.contains("Passenger 2|W/L 12,GNWL|RAC 4|"));

        results.onClickShare(null);
        // Sharing starts a chooser whose wrapped intent (`EXTRA_INTENT`) carries the plain-text
        // summary.
        String shared = shadowOf(results).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("PNR : 1234567890\nMUMBAI RAJDHANI (*12951)\n") && shared.contains("Passenger 2  RAC 4\n"));
        results.onClickOrderFood(null);
        IRCTCNotifDetailViewActivity food = follow(results, IRCTCNotifDetailViewActivity.class);
        assertEquals("ORDER FOOD", text(food, R.id.textView2));
        String foodUrl = shadowOf((WebView) food.findViewById(R.id.webview)).getLastLoadedUrl();
        // The food-ordering page must use https and end with the PNR as its last query parameter.
        assertTrue(foodUrl, foodUrl.startsWith("https://") && foodUrl.endsWith("&pnr=1234567890"));
    }

    @Test
    public void invalidAndUnknownPnrsShowTheirMessages() throws Exception {
        IRCTCPNRViewActivity pnrScreen = openPnrScreen();
        // Too short, all zeros and containing letters: each must be rejected before any lookup.
        for (String pnr : new String[]{"12345", "0000000000", "12345abcde"}) {
            getPnr(pnrScreen, pnr);
            assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Please enter a valid 10 digit PNR number."));
        }

        getPnr(pnrScreen, "9999999999");
        waitFor(() -> texts(latestDialog().getWindow().getDecorView()).contains("FLUSHED PNR / PNR NOT YET GENERATED"));
        // A PNR the server does not know is still added to the tracked list.
        assertTrue(Helpers.trackedPNRs().contains("9999999999"));
        // The not-found message appears on this screen and no results screen is started.
        assertTrue(shadowOf(pnrScreen).peekNextStartedActivity() == null);
    }

    @Test
    public void savedPnrIsRecheckedFromTheCacheWhenTheServerIsDownAndDeleted() throws Exception {
        IRCTCPNRViewActivity pnrScreen = openPnrScreen();
        getPnr(pnrScreen, "2345678901");
        answerReminder(DialogInterface.BUTTON_NEGATIVE);
        followWhenStarted(pnrScreen, IRCTCPNRResultsViewActivity.class);
        // Starts left queued on the first screen are dropped so they do not interfere with the
        // checks on the second screen.
        shadowOf(pnrScreen).clearNextStartedActivities();

        IRCTCPNRViewActivity again = openPnrScreen();
        ListView saved = (ListView) again.findViewById(R.id.listview_savedpnr);
        assertEquals(1, saved.getAdapter().getCount());
        View row = saved.getAdapter().getView(0, null, saved);
        // The saved row begins with the PNR and the train name stored from the earlier lookup.
        assertTrue(texts(row), texts(row).startsWith("PNR : 2345678901|BHOPAL SHATABDI (*12002)|"));

        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 gets a free port; once it is closed, nothing listens there, so HTTP
        // sent through that proxy port is refused, which makes the server look down.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            row.performClick();
            IRCTCPNRResultsViewActivity cached = followWhenStarted(again, IRCTCPNRResultsViewActivity.class);
            assertEquals("The PNR server is not reachable. Showing the last known status.", ShadowToast.getTextOfLatestToast());
            assertTrue(rows((ListView) cached.findViewById(R.id.listview_pnrstatus)).contains("Passenger 1|CNF/C2/45/GN|CNF|"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        // The row's close button deletes the saved PNR both from the list and from storage.
        row.findViewById(R.id.btn_pnr_close).performClick();
        assertEquals(0, saved.getAdapter().getCount());
        assertTrue(Helpers.getSavedPNRs().isEmpty());
    }

    @Test
    public void reminderOkSetsAlarmsADayAndTwoHoursBeforeDepartureThatPostTheReminder() throws Exception {
        IRCTCPNRViewActivity pnrScreen = openPnrScreen();
        getPnr(pnrScreen, "1234567890");
        answerReminder(DialogInterface.BUTTON_POSITIVE);
        IRCTCPNRResultsViewActivity results = followWhenStarted(pnrScreen, IRCTCPNRResultsViewActivity.class);

        String date = text(results, R.id.txtview_boardingdatelabel).replace("Boarding Date : ", "");
        // The departure instant is the shown boarding date at 17:00, the departure time shown on
        // the results screen.
        long departure = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(date + " 17:00").getTime();
        List<Long> times = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        // Only alarms aimed at the PNR reminder receiver are collected; `reminder` keeps the last
        // one found so it can be fired by hand below.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(PNRAlarmManagerBroadcastReceiver.class.getName())) {
                times.add(alarm.triggerAtTime);
                reminder = alarm;
            }
        }
        // Example: the two alarms sit 86,400,000 ms (one day) and 7,200,000 ms (two hours) before
        // departure.
        assertTrue(times.toString(), times.contains(departure - 24 * 3600 * 1000L) && times.contains(departure - 2 * 3600 * 1000L));
        assertEquals(2, times.size());
        assertTrue(Helpers.remindersAddedForPNR("PNR : 1234567890"));

        // The receiver is called directly with the alarm's saved intent rather than waiting for
        // the alarm to fire.
        new PNRAlarmManagerBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(reminder.operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
        String body = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The body names the PNR and its stations and ends with the boarding date, departure time
        // and train number.
        assertTrue(body, body.contains("PNR : 1234567890 BCT-NDLS") && body.endsWith(date + " 17:00 \uE03912951"));
        assertEquals(LogoActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntents()[0].getComponent().getClassName());

        // Asked once: a second PNR's reminders come without the question, and carry its own text.
        getPnr(pnrScreen, "2345678901");
        followWhenStarted(pnrScreen, IRCTCPNRResultsViewActivity.class);
        // Firing the same saved intent again now gives text for the second PNR; its notification
        // replaces the first because it also uses id 10.
        new PNRAlarmManagerBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(reminder.operation).getSavedIntent());
        body = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("PNR : 2345678901"));
        assertTrue(Helpers.remindersAddedForPNR("PNR : 2345678901"));
    }

    @Test
    public void backgroundCheckNotifiesWhenASavedPnrsStatusChanged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName checker = new ComponentName(app, StartServiceReceiver.class);
        // Cancelling the alarm leaves the status-check receiver disabled, which is the starting
        // point for this test.
        new DestinationAlarmReceiver().cancelAlarm(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(checker));

        IRCTCPNRViewActivity pnrScreen = openPnrScreen();
        getPnr(pnrScreen, "3456789012");
        answerReminder(DialogInterface.BUTTON_NEGATIVE);
        followWhenStarted(pnrScreen, IRCTCPNRResultsViewActivity.class);
        // Saving a PNR turns the background status-check receiver on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(checker));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        // The status saved earlier had passenger 3 still waitlisted.
        StorageHelper.setStringObject("irctc_saved_pnr", StorageHelper.getStringObject("irctc_saved_pnr").replace("S5 , 40", "W/L 2"));
        ShadowAlarmManager.ScheduledAlarm check = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().equals(checker)) {
                check = alarm;
            }
        }
        // The status check repeats every hour.
        assertEquals(AlarmManager.INTERVAL_HOUR, check.interval);
        new StartServiceReceiver().onReceive(app, shadowOf(check.operation).getSavedIntent());
        // The check runs asynchronously, so the test waits for the notification with id 0.
        waitFor(() -> shadowOf(notifications).getNotification(0) != null);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("PNR Status", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Status of PNR 3456789012 has been updated. Please check the app for more details!",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After reporting the change, the stored status is replaced by the fresh one from the
        // server.
        assertTrue(Helpers.getStatusForPNR("3456789012").contains("S5 , 40"));
    }
}
