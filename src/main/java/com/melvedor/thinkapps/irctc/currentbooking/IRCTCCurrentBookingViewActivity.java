/*
 * Lets the user pick a station, fetches current-booking availability for its code, and opens a
 * result screen with the parsed rows. A click on the availability button hides the keyboard and
 * runs getCurrentAvail, which checks the input, saves the entered text for the next visit and asks
 * the manager singleton for the page. On success the raw HTML either goes straight to
 * onSuccessResponse or, when an interstitial may be shown, is held in the response field until
 * onAdClosed replays it. onSuccessResponse turns table rows into booking objects, serializes them
 * with Gson and hands them to the result screen as an Intent extra.
 */
package com.melvedor.thinkapps.irctc.currentbooking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.AutoCompleteAdapter;
import com.melvedor.thinkapps.irctc.IRCTCBaseActivity;
import com.melvedor.thinkapps.irctc.IRCTCHttpResponseListener;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IRCTCCurrentBookingViewActivity extends IRCTCBaseActivity
        implements View.OnClickListener, AdsListener {

    /**
     * Preference key under which getCurrentAvail saves the entered station text and from which
     * initializeView restores it.
     */
    private static final String IRCTCCurrentBookingStationCode = "IRCTCCurrentBookingStationCode";
    private Button btnGetAvail;
    /**
     * Raw HTML held between a successful request and the interstitial closing;
     * interstitialAdClosed reads it.
     */
    private String response;
    private AutoCompleteTextView tvStation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctccurrent_booking_view);
        // Registers this activity for ad callbacks before loading, so onAdClosed reaches it.
        setAdsListener(this);
        loadAds();
        initializeView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden whenever the screen comes back to the foreground, even
        // though the autocomplete field may hold focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Public with a single View parameter, the signature Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void onClickgoHome(View view) {
        goBackHome();
    }

    private void goBackHome() {
        finish();
        // Called after finish() so that the exit uses the left-in/right-out slide instead of the
        // default transition.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void initializeView() {
        tvStation = (AutoCompleteTextView) findViewById(R.id.autocomplete_stationname);

        ArrayList<String> stationData = IRCTCStationDataManagers
                .getInstance().stationData();

        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,
                R.layout.layout_auto_list_item, stationData);
        tvStation.setAdapter(adapter);

        // A threshold of 1 starts showing suggestions after the first typed character.
        tvStation.setThreshold(1);
        // Pre-fills the field with the text saved by the last lookup that passed validation.
        tvStation.setText(StorageHelper.getStringObject(IRCTCCurrentBookingStationCode));
        btnGetAvail = (Button) findViewById(R.id.btn_get_current_availability);
        btnGetAvail.setOnClickListener(this);

        // The clear icon only empties the field; the saved preference keeps its value until the
        // next validated lookup.
        findViewById(R.id.imgview_remove_station).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvStation.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_current_availability:
                // Any exception while hiding the keyboard is printed and ignored, so the lookup
                // below still runs.
                try {
                    View view = this.getCurrentFocus();
                    // Only a focused view supplies a window token to hide the keyboard from; with
                    // nothing focused this step is skipped.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getCurrentAvail();
                break;

            default:
                break;
        }
    }

    /**
     * Parses the result page by scanning every table with class table_border_both, skipping header
     * rows and turning each row of at least 12 cells into one booking entry. If no row qualifies,
     * the message from Helpers.getErrorFromDoc is shown, or the generic server error when that
     * message is empty.
     */
    private void onSuccessResponse(String result) {
        Document doc = Jsoup.parse(result);

        if (doc == null) {
            Log.e("doc",
                    "{\"error\" : \"The MelveDor server is not responding. Please try again later!\"}");
        } else {
            Elements tables = doc.select("table.table_border_both");
            final ArrayList<IRCTCCurrentBookingData> currentBookings = new ArrayList<IRCTCCurrentBookingData>();

            for (Element tb : tables) {
                Log.e("table :", tb.outerHtml());

                Elements rows = tb.select("tr");

                for (Element tr : rows) {
                    if (tr.className() != null) {
                        if (tr.className().equalsIgnoreCase("heading_table_top")) {
                            continue;
                        }
                    }

                    // More than 11 children means at least 12 cells, so indices 0 to 11 read below
                    // exist; a 12-cell row gives seats from cells 5 through 11, while a 10-cell
                    // row is dropped.
                    if (tr.children().size() > 11) {
                        IRCTCCurrentBookingData currentBooking = new IRCTCCurrentBookingData();
                        // Cells 1 and 0 form name(number); for example, cell 0 "12345" and cell 1
                        // "EXPRESS" give "EXPRESS(12345)".
                        String trainName = String.format("%s(%s)", tr.child(1)
                                .text().trim(), tr.child(0).text().trim());
                        String source = tr.child(2).text().trim();
                        String depature = tr.child(3).text().trim();
                        String destination = tr.child(4).text().trim();

                        ArrayList<String> seatValues = new ArrayList<String>();
                        for (int i = 0; i < 7; i++) {
                            seatValues.add(tr.child(i + 5).text().trim());
                        }

                        currentBooking.setTrainName(trainName);
                        currentBooking.setSource(source);
                        currentBooking.setDepartureTime(depature);
                        currentBooking.setDestination(destination);
                        // The array is sized to exactly 7, matching the loop above, so toArray
                        // fills this array in place rather than allocating a new one.
                        String[] tempArray = new String[7];
                        seatValues.toArray(tempArray);
                        currentBooking.setSeats(tempArray);

                        currentBookings.add(currentBooking);
                    }
                }
            }

            if (!currentBookings.isEmpty()) {

                Intent intent = new Intent(IRCTCCurrentBookingViewActivity.this,
                        IRCTCCurrentBookingResultViewActivity.class);

                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so the JSON is written as a list
                // of booking objects.
                final String availability = gson.toJson(currentBookings, new TypeToken<ArrayList<IRCTCCurrentBookingData>>() {
                }.getType());

                Log.e("current_avail", availability);
                intent.putExtra("current_avail", availability);
                // The station extra is the raw field text, not the resolved code.
                intent.putExtra("station_name", tvStation.getText().toString().trim());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

            } else {
                final String error = Helpers.getErrorFromDoc(doc);
                // The alert is posted through runOnUiThread, so it is shown on the main thread
                // whichever thread calls this method.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (error.length() > 0) {
                            Helpers.showErrorAlertWithMessage(IRCTCCurrentBookingViewActivity.this,
                                    error);
                        } else {
                            showServerError();
                        }

                    }
                });
            }
        }
    }

    /**
     * Replays the held response once the interstitial closes; onAdClosed calls it.
     */
    public void interstitialAdClosed() {
        onSuccessResponse(response);
    }

    private void saveResponseString(String response) {
        this.response = response;
    }

    /**
     * Validates in order: network, non-empty text, then a code from Helpers.getStationCode. If no
     * code is found, it falls back to the upper-cased raw text, so typing "abc" gives "ABC". The
     * request is sent only if that code also maps to a non-empty station name.
     */
    private void getCurrentAvail() {

        if (!Helpers.isNetworkAvailable(IRCTCCurrentBookingViewActivity.this)) {
            Helpers.showErrorAlertWithMessage(this,
                    "The network is unavailable. please check your network status");
            return;
        }

        if (tvStation.getText().toString().trim().isEmpty()) {
            Helpers.showErrorAlertWithMessage(this, "Please enter a valid station!");
            return;
        }

        String tempCode = Helpers.getStationCode(tvStation.getText()
                .toString().trim());
        if (TextUtils.isEmpty(tempCode)) {

            tempCode = tvStation.getText().toString().trim().toUpperCase();
        }

        final String stationCode = tempCode;
        // Looks up the display name for the code and strips any code part; an empty result rejects
        // the input just below.
        final String stationName = Helpers.getStationNameWithoutCode(
                Helpers.getStationName(stationCode).trim()).trim();

        if (TextUtils.isEmpty(stationCode) || TextUtils.isEmpty(stationName)) {

            Helpers.showErrorAlertWithMessage(this, "Please enter a valid station!");
            return;
        }

        // Stored before the request is sent, so the text is kept even if the lookup then fails.
        StorageHelper.setStringObject(IRCTCCurrentBookingStationCode,
                tvStation.getText()
                        .toString()
                        .trim());
        showProgress();
        IRCTCMelveDorManager.getInstance().currentBookingAvailabilityForStationCode(
                IRCTCCurrentBookingViewActivity.this, stationCode,
                new IRCTCHttpResponseListener() {

                    @Override
                    public void successResponse(String result) {
                        hideProgress();

                        // When an interstitial may be shown, the result is held and parsed only
                        // after the ad closes; otherwise it is parsed at once.
                        if(AdsUtil.canShowInterstitial(IRCTCCurrentBookingViewActivity.this)) {
                            saveResponseString(result);
                            AdsUtil.showAds();
                        } else {
                            onSuccessResponse(result);
                        }
                    }

                    @Override
                    public void failedResponse(final String error) {
                        hideProgress();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Helpers.showErrorAlertWithMessage(IRCTCCurrentBookingViewActivity.this, error);
                            }
                        });
                    }

                    @Override
                    public void failedResponse() {
                        hideProgress();

                        // The no-argument failure shows the generic server alert and reports an
                        // event carrying the station text.
                        showServerError();
                    }
                });
    }

    private void showServerError() {
        Helpers.showServerNotRespondingAlert(IRCTCCurrentBookingViewActivity.this);
        // Reports a server-error event tagged with this class's simple name and the field's
        // current text, prefixed with "STATION:".
        sendServerErrorEvent(IRCTCCurrentBookingViewActivity.class.getSimpleName(), "STATION:" + tvStation.getText().toString());
    }

    @Override
    public void onAdClosed() {
        interstitialAdClosed();
    }

    @Override
    public void onAdFailedToLoad() {

    }
}
