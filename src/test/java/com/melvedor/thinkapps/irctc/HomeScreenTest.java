/*
 * Drives the home screen under Robolectric from a real start. launch stores English as the chosen
 * language, runs the logo screen, advances the main looper and builds home from the intent the
 * logo screen started. Each test then acts on home through its click handlers, grid tiles or
 * dialogs. It checks the outcome in the next started intent, the latest dialog, or values written
 * through StorageHelper. Stored values such as the interstitial time, launch count and badge count
 * are set before or between actions to steer home down a given path.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.DestinationAlarm.DestinationAlarmActivity;
import com.melvedor.thinkapps.irctc.currentbooking.IRCTCCurrentBookingViewActivity;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.rate.IRCTCRate;
import com.melvedor.thinkapps.irctc.theme.IRCTCSelectThemeActivity;
import com.melvedor.thinkapps.irctc.ui.booking.confirmtkt.ConfirmTktBookingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: the tiles to their screens, Back through the interstitial to the
 * exit confirmation, the side menu, the theme popup, the rate dialog and a notification launch.
 */
public class HomeScreenTest extends AppTestBase {

    /**
     * Storage key for the time of the last interstitial ad, in milliseconds. Tests write 0 or an
     * old time to make the next gated action show the ad, and the tile test reads a positive value
     * afterwards as proof that it ran.
     */
    private static final String AD_SHOWN = "time_last_shown_interstitial_ad";

    /**
     * Returns the controller rather than the activity, so a test can drive home's lifecycle
     * itself. The 2000 ms idle runs main-looper tasks posted with up to that delay, so the logo
     * screen has started its next activity by the time next() checks it.
     */
    private static ActivityController<IRCTCHomeActivity> launch() {
        StorageHelper.setStringObject("chosen_language", "english");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ActivityController<IRCTCHomeActivity> home = Robolectric.buildActivity(IRCTCHomeActivity.class, next(logo, IRCTCHomeActivity.class)).setup();
        idle();
        return home;
    }

    private static IRCTCHomeActivity startHome() {
        return launch().get();
    }

    /**
     * Peeks at the last activity the given one started and asserts its class. A null intent is
     * compared as a null class name, so a screen that started nothing fails the assertion with the
     * expected name instead of a null-pointer error. The intent is returned so the caller can
     * build the next activity from it or read its extras.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    @Test
    public void eachTileOpensItsScreen() {
        ActivityController<IRCTCHomeActivity> controller = launch();
        IRCTCHomeActivity home = controller.get();
        GridView grid = (GridView) home.findViewById(R.id.menu_grid_view);
        // Indexed by grid position: entry i is the screen tile i must start. Null marks positions
        // 7 and 14, which open dialogs and are checked after the loop.
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[]{IRCTCFindTrainsActivity.class, IRCTCTrainScheduleActivity.class,
                IRCTCPNRViewActivity.class, IRCTCCurrentBookingViewActivity.class,
                IRCTCTrainSeatAvailabilityActivity.class, DestinationAlarmActivity.class,
                IRCTCTrainLiveStatusActivity.class, null, IRCTCLiveStationActivity.class,
                IRCTCSeatMapActivity.class, IRCTCTrainFareViewActivity.class,
                IRCTCNotifDetailViewActivity.class, IRCTCNotifDetailViewActivity.class,
                IRCTCNotifDetailViewActivity.class, null};
        // Only positions 11 to 13 carry an expected title; these three open the same detail screen
        // and differ only by their title and URL extras.
        String[] titles = {null, null, null, null, null, null, null, null, null, null, null,
                "Cancelled Trains", "Rescheduled Trains", "Diverted Trains", null};
        for (int i = 0; i < screens.length; i++) {
            // && binds before ||, so this reads i == 9 or 11 <= i <= 13. Tiles 9, 11, 12 and 13
            // are gated; tile 10 is not.
            boolean gated = i == 9 || i >= 11 && i <= 13;
            if (gated) {
                // More than the 3 minutes between interstitials have passed: the ad shows first.
                StorageHelper.setLongObject(AD_SHOWN, 0L);
            }
            grid.performItemClick(null, i, i);
            idle();
            if (gated) {
                // The stored time was reset to 0 just before the click, so any positive value
                // means the click showed the interstitial and recorded it.
                assertTrue("no interstitial before tile " + i, StorageHelper.getLongObject(AD_SHOWN, 0L) > 0);
            }
            if (screens[i] != null) {
                Intent intent = next(home, screens[i]);
                if (titles[i] != null) {
                    assertEquals(titles[i], intent.getStringExtra("title"));
                    assertTrue(intent.getStringExtra("url").startsWith("http://enquiry.melvedor.gov.in/mntes/enquiry?opt=MainMenu"));
                }
                // The screen opens over home; Back returns to it.
                follow(home, screens[i]);
                // Walks home through pause, stop, restart, start and resume, the calls an activity
                // gets when a screen opened over it closes, so the next tile is clicked on a
                // resumed home.
                controller.pause().stop().restart().start().resume();
            }
        }

        // Book/Cancel: the booking choices; booking history opens the booking page.
        grid.performItemClick(null, 7, 7);
        // Tile 7 showed the booking-choice dialog; its history button starts the booking page with
        // the booked-history string as its title.
        latestDialog().findViewById(R.id.btn_view_book_history).performClick();
        assertEquals(home.getString(R.string.view_booked_history), next(home, ConfirmTktBookingActivity.class).getStringExtra("title"));
        follow(home, ConfirmTktBookingActivity.class);

        // Feedback/Rating: the rate dialog.
        grid.performItemClick(null, 14, 14);
        // Tile 14 starts no screen; it must show an AlertDialog that is on screen.
        assertTrue(latestDialog() instanceof AlertDialog);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void backShowsTheAdThenAsksBeforeLeaving() {
        IRCTCHomeActivity home = startHome();
        // The handler is called directly, then the looper is idled so anything Back posted runs
        // before the dialog is read.
        home.onBackPressed();
        idle();
        Dialog confirm = latestDialog();
        assertEquals(home.getString(R.string.really_want_exit), ((TextView) confirm.findViewById(R.id.txtview_message)).getText().toString());
        // The right button leaves home running; the left one, further down, finishes it.
        confirm.findViewById(R.id.btn_right).performClick();
        assertFalse(home.isFinishing());

        // Once the gap between interstitials has passed, Back asks again; Yes leaves.
        StorageHelper.setLongObject(AD_SHOWN, System.currentTimeMillis() - 181 * 1000L);
        // 181 000 ms back is one second past the 180 000 ms gap, so this Back is past the
        // interstitial limit again.
        home.onBackPressed();
        idle();
        confirm = latestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_left).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sideMenuOpensTheThemePickerAndTheLanguagePopup() {
        IRCTCHomeActivity home = startHome();
        // A null view is passed because the handler is called directly. The drawer shows as a
        // dialog, and its first item closes it and starts the theme picker for a result.
        home.onClickMenuButton(null);
        assertTrue(latestDialog().isShowing());
        home.drawerMenu.getMenuItems(0).get(0).performClick();
        assertFalse(latestDialog().isShowing());

        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(IRCTCSelectThemeActivity.class.getName(), pick.getComponent().getClassName());
        IRCTCSelectThemeActivity theme = Robolectric.buildActivity(IRCTCSelectThemeActivity.class, pick).setup().get();
        GridView themes = (GridView) theme.findViewById(R.id.gridview_theme);
        // A GridView creates its child views only during layout, so it is measured and laid out at
        // 1080 by 1920 pixels before getChildAt(2) can return the third theme.
        themes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        themes.layout(0, 0, 1080, 1920);
        themes.getChildAt(2).performClick();
        theme.onClickDone(null);
        assertTrue(theme.isFinishing());
        // Robolectric does not deliver the result by itself, so the picker's result code and
        // intent are handed to home against the same request intent. After that, home's root
        // background must come from bg2.
        shadowOf(home).receiveResult(pick, shadowOf(theme).getResultCode(), shadowOf(theme).getResultIntent());
        assertEquals(R.drawable.bg2, shadowOf(home.findViewById(R.id.root_layout).getBackground()).getCreatedFromResId());

        home.onClickMenuButton(null);
        home.drawerMenu.getMenuItems(0).get(1).performClick();
        // Choosing Hindi stores the language, starts a fresh home and finishes this one.
        latestDialog().findViewById(R.id.btn_hindi).performClick();
        assertEquals("hindi", StorageHelper.getStringObject("chosen_language"));
        next(home, IRCTCHomeActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void themePopupOpensTheThemePicker() {
        // Rated and invited, an up-to-date app: the fifth launch asks for a Facebook like, put off.
        IRCTCRate.getInstance(IRCTCApplication.getAppContext()).setRatedThisVersion(true);
        StorageHelper.setBooleanObject("invited_app", true);
        StorageHelper.setIntObject("app_launch_count", 4);
        startHome();
        Dialog popup = latestDialog();
        assertEquals("Like our Facebook Page !", ((TextView) popup.findViewById(R.id.txtview_popup_title)).getText().toString());
        popup.findViewById(R.id.btn_left).performClick();
        // The sixth launch offers the themes.
        IRCTCHomeActivity home = startHome();
        popup = latestDialog();
        assertEquals("Personalise your app !", ((TextView) popup.findViewById(R.id.txtview_popup_title)).getText().toString());
        popup.findViewById(R.id.btn_right).performClick();
        // The looper is advanced 400 ms so main-looper work posted with up to that delay runs
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(IRCTCSelectThemeActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(StorageHelper.getBooleanObject("irctc_theme_popup_shown", false));
    }

    @Test
    public void rateDialogRecordsItsShowingAndTheChoice() {
        IRCTCHomeActivity home = startHome();
        IRCTCRate rate = IRCTCRate.getInstance(home);
        assertEquals("3.1.1", rate.getVersion());
        assertEquals(1, IRCTCRate.getUsesCount());

        home.onClickToRateApp(null);
        // Opening the dialog stores when it was shown; the stored time must be within 60 000 ms of
        // now.
        long shown = StorageHelper.getLongObject("time_last_shown_rate_popup", 0L);
        assertTrue(System.currentTimeMillis() - shown < 60000);
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The neutral button leaves this version unrated, while the negative button below marks it
        // rated as well.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(rate.ratedThisVersion());

        home.onClickToRateApp(null);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(rate.ratedThisVersion());

        // The flag is reset so the positive button's effect can be seen. The shadow package
        // manager is given an activity for the store-page intent, and the positive button must
        // then mark the version rated and start a view of that same URI.
        rate.setRatedThisVersion(false);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "StorePage";
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melvedor.thinkapps.irctc"));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(storePage, store);
        home.onClickToRateApp(null);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rate.ratedThisVersion());
        assertEquals(storePage.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void notificationLaunchOpensItsPageOverHome() {
        // The logo screen is started as a notification would start it, with the page URL and title
        // as extras.
        Intent launch = new Intent(IRCTCApplication.getAppContext(), LogoActivity.class)
                .putExtra("url", "http://enquiry.melvedor.gov.in/news/1").putExtra("title", "Timetable");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        // The logo screen forwards to home, and home in turn opens the page, so home must still be
        // open beneath it.
        IRCTCHomeActivity home = follow(logo, IRCTCHomeActivity.class);
        IRCTCNotifDetailViewActivity page = follow(home, IRCTCNotifDetailViewActivity.class);
        assertEquals("Timetable", ((TextView) page.findViewById(R.id.textView2)).getText().toString());
        assertEquals("http://enquiry.melvedor.gov.in/news/1", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(home.isFinishing());
    }

    @Test
    public void badgeShowsTheCountAndTheBellOpensTheNews() {
        StorageHelper.setIntObject("badge_count", 3);
        IRCTCHomeActivity home = startHome();
        TextView badge = (TextView) home.findViewById(R.id.tv_badge);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The bell must open the news list, finish home and reset the stored count to 0.
        home.onClickNotification(null);
        follow(home, IRCTCNotifViewActivity.class);
        assertTrue(home.isFinishing());
        assertEquals(0, StorageHelper.getIntObject("badge_count", 0));
    }
}
