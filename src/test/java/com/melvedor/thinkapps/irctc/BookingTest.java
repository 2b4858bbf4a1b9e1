/*
 * Checks how booking details set on IRCTCBookingManager fill the login screen, how StorageHelper
 * keeps the login, and how ConfirmTktBookingActivity loads one fixed page, titles it per action,
 * handles back, reads a PNR through evaluated JavaScript and manages popup windows. The manager
 * and storage are static and shared across tests, so each test sets what it reads, for example by
 * resetting booking details or storing the language.
 */
package com.melvedor.thinkapps.irctc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvedor.thinkapps.irctc.helpers.Default;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.managers.IRCTCBookingManager;
import com.melvedor.thinkapps.irctc.ui.booking.confirmtkt.ConfirmTktBookingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Book/Cancel tile, the IRCTC login screen and the booking web page. */
public class BookingTest extends AppTestBase {

    /**
     * Book, cancel and history all load this same page and differ only in the toolbar title.
     */
    private static final String IRCTC_URL = "https://www.irctc.co.in/eticketing/loginHome.jsf";

    /**
     * Stores English first so the tile and toolbar titles match the English strings that the
     * assertions compare.
     */
    private static IRCTCHomeActivity openHome() {
        StorageHelper.setStringObject("chosen_language", "english");
        return Robolectric.buildActivity(IRCTCHomeActivity.class).setup().get();
    }

    /** Taps the Book/Cancel tile and then one button of its dialog. */
    private static void tapTile(IRCTCHomeActivity home, int button) {
        // Grid position 7 is the Book/Cancel tile. Its dialog offers book, cancel and history
        // buttons, one of which is clicked next.
        home.onItemClick((GridView) home.findViewById(R.id.menu_grid_view), null, 7, 7);
        latestDialog().findViewById(button).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * ShadowWebView records loaded URLs, goBack calls, the evaluated scripts and their callbacks
     * instead of running a browser engine.
     */
    private static ShadowWebView web(ConfirmTktBookingActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    @Test
    public void bookFromTheTileGoesThroughTheLoginToTheIrctcSite() {
        // The journey date goes in as Gson JSON of a GregorianCalendar. The login screen shows it
        // as dd-MM-yyyy, with the month counted from 1 though the calendar's months start at 0.
        IRCTCBookingManager.getManagerInstatnce().setExpressBookDataWithParams("12951", "BCT", "NDLS", "3A",
                new Gson().toJson(new GregorianCalendar(2030, 0, 15), GregorianCalendar.class), "GN");
        IRCTCHomeActivity home = openHome();
        tapTile(home, R.id.btn_book_tickets);
        IRCTCSaveIRCTCLoginViewActivity login = follow(home, IRCTCSaveIRCTCLoginViewActivity.class);
        assertEquals("12951", text(login, R.id.irctclogin_train));
        // The from and to fields show a station name, " - " and the code, so only the code suffix
        // is checked.
        assertTrue(text(login, R.id.irctclogin_from).endsWith(" - BCT"));
        assertTrue(text(login, R.id.irctclogin_to).endsWith(" - NDLS"));
        assertEquals("15-01-2030", text(login, R.id.irctclogin_date));
        assertEquals("3A", text(login, R.id.irctclogin_class));
        assertEquals("GN", text(login, R.id.irctclogin_quota));

        ((EditText) login.findViewById(R.id.irctclogin_userid)).setText("traveller");
        ((EditText) login.findViewById(R.id.irctclogin_password)).setText("secret");
        // Continue saves the typed login and starts the booking page with the booking title.
        login.onClickContinueBooking(null);
        ConfirmTktBookingActivity page = follow(login, ConfirmTktBookingActivity.class);
        assertEquals("Book Tickets", text(page, R.id.toolbar_title));
        assertEquals(IRCTC_URL, web(page).getLastLoadedUrl());
    }

    @Test
    public void cancelAndHistoryOpenTheIrctcSiteWithTheirTitleAndBackAsksBeforeLeaving() {
        IRCTCHomeActivity home = openHome();
        tapTile(home, R.id.btn_cancel_book_tickets);
        ConfirmTktBookingActivity page = follow(home, ConfirmTktBookingActivity.class);
        assertEquals("Cancel Booked Tickets", text(page, R.id.toolbar_title));
        assertEquals(IRCTC_URL, web(page).getLastLoadedUrl());

        tapTile(home, R.id.btn_view_book_history);
        page = follow(home, ConfirmTktBookingActivity.class);
        assertEquals("View Booking History", text(page, R.id.toolbar_title));
        assertEquals(IRCTC_URL, web(page).getLastLoadedUrl());

        // While the web view can go back, back moves back inside the page; at its first page, back
        // shows the leave dialog fragment under tag TAG16 instead.
        web(page).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web(page).getGoBackInvocations());
        web(page).setCanGoBack(false);
        page.onBackPressed();
        idle();
        Dialog ask = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("TAG16")).getDialog();
        assertFalse(page.isFinishing());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bookWithoutATrainAsksToChooseOneFirst() {
        // With no train chosen, Book shows a prompt. Its right button opens seat availability, and
        // its left button continues to the login screen with an empty train field.
        IRCTCBookingManager.getManagerInstatnce().resetBookingDetails();
        IRCTCHomeActivity home = openHome();
        tapTile(home, R.id.btn_book_tickets);
        assertEquals("Choose a train first?", ((TextView) latestDialog().findViewById(R.id.txtview_popup_title)).getText().toString());
        latestDialog().findViewById(R.id.btn_right).performClick();
        follow(home, IRCTCTrainSeatAvailabilityActivity.class);

        tapTile(home, R.id.btn_book_tickets);
        latestDialog().findViewById(R.id.btn_left).performClick();
        IRCTCSaveIRCTCLoginViewActivity login = follow(home, IRCTCSaveIRCTCLoginViewActivity.class);
        assertEquals("", text(login, R.id.irctclogin_train));
    }

    @Test
    public void loginIsKeptAndShownNextTime() {
        // A new login screen starts empty. The user id is stored trimmed and the password as
        // typed, and the next login screen prefills both.
        IRCTCSaveIRCTCLoginViewActivity login = Robolectric.buildActivity(IRCTCSaveIRCTCLoginViewActivity.class).setup().get();
        assertEquals("", text(login, R.id.irctclogin_userid));
        ((EditText) login.findViewById(R.id.irctclogin_userid)).setText(" traveller ");
        ((EditText) login.findViewById(R.id.irctclogin_password)).setText("secret");
        login.onClickContinueBooking(null);
        assertEquals("traveller", StorageHelper.getStringObject(Default.USER_ID));
        assertEquals("secret", StorageHelper.getStringObject(Default.USER_PWD));

        login = Robolectric.buildActivity(IRCTCSaveIRCTCLoginViewActivity.class).setup().get();
        assertEquals("traveller", text(login, R.id.irctclogin_userid));
        assertEquals("secret", text(login, R.id.irctclogin_password));
    }

    @Test
    public void pageGivesItsPnrToTheStatusLookupOnlyWhenTenCharactersLong() throws Exception {
        final ConfirmTktBookingActivity page = Robolectric.buildActivity(ConfirmTktBookingActivity.class).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        // A finished page load schedules a script that reads the second "passenger-count" element.
        // Five seconds of looper time lets the delayed run happen, and the callback receives a
        // JSON-encoded string.
        web(page).getWebViewClient().onPageFinished(webView, IRCTC_URL);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(web(page).getLastEvaluatedJavascript().contains("getElementsByClassName(\"passenger-count\")[1]"));
        ValueCallback<String> answer = web(page).getLastEvaluatedJavascriptCallback();

        // "null" and a five-character value are both rejected: nothing is cached and the progress
        // bar stays hidden.
        answer.onReceiveValue("null");
        answer.onReceiveValue("\"12345\"");
        idle();
        assertEquals("", StorageHelper.getStringObject(IRCTCPNRViewActivity.CACHED_PNR_NUMBER));
        assertEquals(View.GONE, page.findViewById(R.id.progressbar).getVisibility());

        // Only a ten-character value is cached under CACHED_PNR_NUMBER and starts the status
        // fetch, whose LOADING state shows the progress bar.
        answer.onReceiveValue("\"1234567890\"");
        // Only the posted LOADING state: the server's answer may already be queued behind it.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        assertEquals("1234567890", StorageHelper.getStringObject(IRCTCPNRViewActivity.CACHED_PNR_NUMBER));
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressbar).getVisibility());
        // The answer arrives from Volley's thread. Once the progress bar hides, the manager has
        // saved the PNR.
        waitFor(() -> page.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertTrue(Helpers.isPNRSaved("1234567890"));
    }

    @Test
    public void aPopupWindowReplacesTheLastOneAndItsLinksOpenInThePage() {
        ConfirmTktBookingActivity page = Robolectric.buildActivity(ConfirmTktBookingActivity.class).setup().get();
        WebView main = (WebView) page.findViewById(R.id.webView);
        ViewGroup container = (ViewGroup) page.findViewById(R.id.webview_container);
        int views = container.getChildCount();
        WebView popup = null;
        // Two window requests are made. The second popup replaces the first, so the container
        // grows by only one view, and the last popup sits at the old child count.
        for (int i = 0; i < 2; i++) {
            Message msg = new Handler(Looper.getMainLooper()).obtainMessage();
            msg.obj = main.new WebViewTransport();
            web(page).getWebChromeClient().onCreateWindow(main, false, true, msg);
            popup = ((WebView.WebViewTransport) msg.obj).getWebView();
        }
        assertEquals(views + 1, container.getChildCount());
        assertEquals(popup, container.getChildAt(views));

        // A link in the popup loads in the main web view, and the popup is removed from the
        // container.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://www.irctc.co.in/next");
        assertEquals(views, container.getChildCount());
        assertEquals("https://www.irctc.co.in/next", web(page).getLastLoadedUrl());

        boolean[] allowed = {false};
        // The chrome client grants the page's geolocation prompt, which the callback records in
        // allowed.
        web(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.irctc.co.in",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
    }
}
