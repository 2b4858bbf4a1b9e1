/*
 * Calls the static methods of the managers and helpers directly with fixed inputs, and steers
 * FirebaseRemoteConfigManager and AdsUtil through remote-config defaults and StorageHelper values.
 * In the popup test, stored counters and times carry from step to step, so each assertion depends
 * on the ones before it.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.managers.IRCTCFindTrainsManager;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainData;
import com.melvedor.thinkapps.irctc.rate.IRCTCRate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the non-screen code rests on: the find-trains JSON to the train list,
 * running-day and class flags, station look-up, the remote-config popup choice and the
 * interstitial gating.
 */
public class CoreRulesTest extends AppTestBase {

    /**
     * Declared long, so products such as 49 * HOUR are computed as long milliseconds.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Values are set as defaults, which the config returns when nothing has been fetched.
     */
    private static void setConfig(String key, Object value) {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap(key, value));
    }

    @Test
    public void findTrainsJsonBecomesTheTrainList() {
        // The input mixes dotted and colon times and includes a plain string and a train with only
        // a number. Both malformed entries are dropped, leaving two trains.
        String json = "[{\"trainNumber\":\"12951\",\"trainName\":\"MUMBAI RAJDHANI\",\"originStation\":\"Mumbai Central (BCT)\","
                + "\"destinationStation\":\"New Delhi (NDLS)\",\"departureTime\":\"17.00\",\"arrivalTime\":\"08.32\",\"duration\":\"15.32\","
                + "\"daysOfWeek\":\"1111111\",\"classes\":\"11100000\",\"fares\":[\"4755\",\"2865\",\"2055\",\"\",\"\",\"\",\"\",\"\"]},"
                + "{\"trainNumber\":\"12955\",\"trainName\":\"MUMBAI JAIPUR SF EXP\",\"departureTime\":\"18:50\",\"arrivalTime\":\"11:50\","
                + "\"duration\":\"17:00\",\"daysOfWeek\":\"1010100\",\"classes\":\"01100100\",\"fares\":[\"\",\"2500\",\"1800\",\"\",\"\",\"650\",\"\",\"\"]},"
                + "\"not a train\",{\"trainNumber\":\"99999\"}]";
        List<IRCTCTrainData> trains = IRCTCFindTrainsManager.getTrainsData(json, false, "Tue");
        assertEquals(2, trains.size());
        IRCTCTrainData rajdhani = trains.get(0);
        // Dots in times become colons, so "17.00" reads "17:00".
        assertEquals("17:00", rajdhani.getDepartureTime());
        assertEquals("08:32", rajdhani.getArrivalTime());
        assertEquals("15:32", rajdhani.getDuration());
        // Each '1' of daysOfWeek maps to a day name from Monday, each followed by a space.
        assertEquals("Mon Tue Wed Thu Fri Sat Sun ", rajdhani.getDaysOfWeek());
        Map<String, String> fares = new HashMap<>();
        fares.put("1A", "4755");
        fares.put("2A", "2865");
        fares.put("3A", "2055");
        // Classes flags "11100000" select the first three classes, 1A, 2A and 3A, each paired with
        // the fare at the same position; the empty fares at unset flags are left out.
        assertEquals(fares, rajdhani.getClassesDict());
        // "01100100" sets positions 1, 2 and 5, which give 2A, 3A and SL in flag order.
        assertEquals(Arrays.asList("2A", "3A", "SL"), IRCTCFindTrainsManager.getClassesArray(trains.get(1).getClassesDict()));
        assertEquals("Mon Wed Fri ", trains.get(1).getDaysOfWeek());

        // Only the trains running on the chosen day, when asked.
        List<IRCTCTrainData> tuesday = IRCTCFindTrainsManager.getTrainsData(json, true, "Tue");
        assertEquals(1, tuesday.size());
        assertEquals("12951", tuesday.get(0).getTrainNumber());
        // An error object instead of an array yields an empty list.
        assertTrue(IRCTCFindTrainsManager.getTrainsData("{\"error\":\"No direct trains\"}", false, "").isEmpty());
    }

    @Test
    public void runningDaysAndClassFlags() {
        ArrayList<Integer> days = Helpers.generateRunningDaysArray("Mon Wed Fri ");
        // The day string becomes seven flags, Monday first.
        assertEquals(Arrays.asList(1, 0, 1, 0, 1, 0, 0), days);
        // Searching from index 5 (Saturday) wraps around to 0 (Monday). An empty string has no
        // running day, so the result is -1.
        assertEquals(0, IRCTCFindTrainsManager.indexOfNextDayWhenTrainRuns(5, days));
        assertEquals(-1, IRCTCFindTrainsManager.indexOfNextDayWhenTrainRuns(0, Helpers.generateRunningDaysArray("")));

        // Saturday 1 June 2024 -> Monday 3; Wednesday 5 -> the same day; a Sunday train -> Sunday 9.
        assertEquals(3, IRCTCFindTrainsManager.nextRunningDateForTrain("Mon Wed Fri ", new GregorianCalendar(2024, Calendar.JUNE, 1)).get(Calendar.DAY_OF_MONTH));
        assertEquals(5, IRCTCFindTrainsManager.nextRunningDateForTrain("Mon Wed Fri ", new GregorianCalendar(2024, Calendar.JUNE, 5)).get(Calendar.DAY_OF_MONTH));
        assertEquals(9, IRCTCFindTrainsManager.nextRunningDateForTrain("Sun ", new GregorianCalendar(2024, Calendar.JUNE, 3)).get(Calendar.DAY_OF_MONTH));

        // The seat strings are read at the positions of the set class flags 1, 2 and 5, giving 2A,
        // 3A and SL. The empty strings at unset positions add no entries.
        ArrayList<String> seats = new ArrayList<>(Arrays.asList("", "AVAILABLE 12", "RAC 4", "", "", "WL 20", "", "", ""));
        Map<String, String> classToSeats = Helpers.generateClassToSeatsDict("01100100", seats);
        assertEquals(3, classToSeats.size());
        assertEquals("RAC 4", classToSeats.get("3A"));
        assertEquals("WL 20", classToSeats.get("SL"));
        // Classes come back in flag order, not map order.
        assertEquals(Arrays.asList("2A", "3A", "SL"), Helpers.classesArray(classToSeats));
    }

    @Test
    public void stationCodeLookUp() {
        // The code is the text inside the final parentheses. Empty parentheses or none at all give
        // "".
        assertEquals("NDLS", Helpers.getStationCode("New Delhi (NDLS)"));
        assertEquals("", Helpers.getStationCode("New Delhi ()"));
        assertEquals("", Helpers.getStationCode("New Delhi"));
        assertEquals("Mumbai Central (BCT)", Helpers.getStationName("BCT"));
        assertEquals("Mumbai Central", Helpers.justStationNameFromCode("BCT"));
        // An unknown code returns the code itself.
        assertEquals("XYZ", Helpers.getStationName("XYZ"));
        assertEquals("Agra Cantt (AGC)", Helpers.getStationNameAndCodeFromStationName("Agra Cantt"));
    }

    @Test
    public void oneRemoteConfigPopupInPriorityOrder() {
        Context app = IRCTCApplication.getAppContext();
        long now = System.currentTimeMillis();
        // The app (3.1.1) is older than a latestVersion of 3.1.10, and as new as the default 3.1.1.
        setConfig("latestVersion", "3.1.10");
        // An app older than latestVersion gets update_app first. Once the versions are equal, the
        // choice moves on to rate_app.
        assertEquals("update_app", FirebaseRemoteConfigManager.getPopupToShow(app));
        setConfig("latestVersion", "3.1.1");
        assertEquals("rate_app", FirebaseRemoteConfigManager.getPopupToShow(app));

        // Rate shown today: the first invite check only starts the invite clock.
        StorageHelper.setLongObject("time_last_shown_rate_popup", now - HOUR);
        // A rate popup an hour ago gives none, and this first check stores the current time as the
        // invite clock.
        assertEquals("none", FirebaseRemoteConfigManager.getPopupToShow(app));
        assertTrue(StorageHelper.getLongObject("time_last_shown_invite_popup", 0L) > 0);
        // ... unless more than four launches have passed, which restarts the count.
        StorageHelper.setIntObject("app_launch_count", 5);
        assertEquals("rate_app", FirebaseRemoteConfigManager.getPopupToShow(app));
        // Choosing the rate popup resets the launch count to 0.
        assertEquals(0, StorageHelper.getIntObject("app_launch_count", -1));

        // An invite clock started 49 hours ago gives invite_app. Marking the app as invited stops
        // it.
        StorageHelper.setLongObject("time_last_shown_invite_popup", now - 49 * HOUR);
        assertEquals("invite_app", FirebaseRemoteConfigManager.getPopupToShow(app));
        StorageHelper.setBooleanObject("invited_app", true);

        // At two launches with nothing above due, the page-like popup comes next, until its shown
        // flag is set.
        StorageHelper.setIntObject("app_launch_count", 2);
        assertEquals("like_fb_page", FirebaseRemoteConfigManager.getPopupToShow(app));
        StorageHelper.setBooleanObject("irctc_like_fb_page_popup_shown", true);
        assertEquals("none", FirebaseRemoteConfigManager.getPopupToShow(app));
        // At six launches, with this version rated, the theme popup is chosen until its shown flag
        // is set.
        StorageHelper.setIntObject("app_launch_count", 6);
        IRCTCRate.getInstance(app).setRatedThisVersion(true);
        assertEquals("theme_change", FirebaseRemoteConfigManager.getPopupToShow(app));
        StorageHelper.setBooleanObject("irctc_theme_popup_shown", true);
        assertEquals("none", FirebaseRemoteConfigManager.getPopupToShow(app));
    }

    @Test
    public void interstitialShowsAtMostOnceEveryThreeMinutes() {
        Context app = IRCTCApplication.getAppContext();
        String lastShown = "time_last_shown_interstitial_ad";
        // Shown a second ago: held back (and an ad is loaded for later if none was).
        StorageHelper.setLongObject(lastShown, System.currentTimeMillis() - 1000);
        // Shown a second ago, the ad is held back, and a repeated check is held back too.
        assertFalse(AdsUtil.canShowInterstitial(app));
        assertFalse(AdsUtil.canShowInterstitial(app));

        // Shown 181 seconds ago, the ad is allowed. Allowing it records the current time, so an
        // immediate second check is refused.
        StorageHelper.setLongObject(lastShown, System.currentTimeMillis() - 181 * 1000L);
        assertTrue(AdsUtil.canShowInterstitial(app));
        assertTrue(System.currentTimeMillis() - StorageHelper.getLongObject(lastShown, 0L) < 60000);
        assertFalse(AdsUtil.canShowInterstitial(app));

        // With interstitialEnabled false, even a last-shown time of 0 gives false.
        setConfig("interstitialEnabled", false);
        StorageHelper.setLongObject(lastShown, 0L);
        assertFalse(AdsUtil.canShowInterstitial(app));
    }
}
