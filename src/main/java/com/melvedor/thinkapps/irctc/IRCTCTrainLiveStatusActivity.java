/*
 * Looks up a train's running status in one of two modes, chosen by tab and remembered across
 * launches. In the desktop mode, a search fetches a JSON array of runs for a five-digit train
 * number and offers their start dates. A second tap turns the stations of the chosen run into rows
 * plus a one-line latest update, then opens a results screen, possibly after an interstitial ad.
 * In the mobile mode, a search fetches an HTML page whose select options give station names and
 * codes; a second tap sends the train, the station and a yesterday, today or tomorrow date to
 * another service, whose raw reply goes to a separate results screen. Fields carry state from the
 * search tap to the status tap, and editing the train number hides both second-step panels.
 * Looked-up numbers are saved and listed as tappable shortcuts that rerun the search.
 */
package com.melvedor.thinkapps.irctc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCMobileLiveTrainStatusManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;
import com.melvedor.thinkapps.irctc.models.IRCTCNewTrainLiveData;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements AdsListener so that closing an interstitial can open the results screen the ad was
 * shown in front of.
 */
public class IRCTCTrainLiveStatusActivity extends IRCTCBaseActivity implements AdsListener {

    /**
     * Station rows of the chosen run, built by showTrainStatus and serialized into the results
     * screen. Cleared at the start of every search and status request, so rows never pile up
     * across lookups.
     */
    private ArrayList<IRCTCNewTrainLiveData> trainsLiveData = new ArrayList<IRCTCNewTrainLiveData>();
    /**
     * Non-empty startDate values from the last desktop response, kept in response order; this list
     * backs the date dropdown.
     */
    private ArrayList<String> startDatesArray = new ArrayList<String>();
    /**
     * Station names from the last mobile stations page, kept in page order; this list backs the
     * station dropdown and may hold the same name twice.
     */
    private ArrayList<String> journeyStations = new ArrayList<String>();
    /**
     * Maps each listed station name to its option value, cut at the first '#'. A repeated name
     * keeps the code of its last occurrence.
     */
    private HashMap<String, String> journeyStationsToCodeDict = new HashMap<String, String>();

    /**
     * Raw JSON array from the last non-empty desktop search, kept so that showTrainStatus can
     * parse it again for whichever start date is picked later. While it is empty, the status tap
     * does nothing.
     */
    private String jsonResponseString = "";

    /**
     * Start date read from the date field. It is compared case-insensitively with each run's
     * startDate and forwarded to the results screen.
     */
    private String startDate = "";

    private FavorityTrainsAdapter adapterList = null;

    /**
     * Tab identifiers; their numeric values also appear in the server-error event text.
     */
    private final int DESKTOP_VIEW = 100;
    private final int MOBILE_VIEW = 101;

    /**
     * Desktop is the default until onCreate restores a saved mobile choice.
     */
    private int selectedTab = DESKTOP_VIEW;

    /**
     * Label whose text ("Yesterday", "Today" or "Tomorrow") is read back in
     * onClickMobileLiveStatus to pick the journey date.
     */
    private TextView tvMobileDate;

    /**
     * Latest-update sentence and the server's lastUpdated text from the last status shown. They
     * live in fields because the results screen may only open later, from the ad-closed callback.
     */
    private String finalLastUpdated = "";
    private String finalLastUpdatedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctctrain_live_status);
        setAdsListener(this);

        // The field is final because the listeners below capture it. Suggestions appear after one
        // typed character.
        final AutoCompleteTextView trainNumberView = (AutoCompleteTextView) findViewById(R.id.autocomplete_trainnumber);
        ArrayList<String> trainsData = IRCTCStationDataManagers.getInstance().trainsData();
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.layout_auto_list_item, trainsData);
        trainNumberView.setAdapter(adapter);
        trainNumberView.setThreshold(1);

        // Any edit hides and clears the date and station panels, so dates or stations fetched for
        // an earlier number cannot be submitted with a new one; a fresh search is needed to show
        // them again.
        trainNumberView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                setVisibilityDateView(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                setVisibilityDateView(false);
                setVisibilityMobileView(false);
            }
        });

        // Clearing the number also fires the text watcher above, so both second-step panels close
        // with it.
        findViewById(R.id.remove_trainnum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trainNumberView.setText("");
            }
        });

        findViewById(R.id.remove_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AutoCompleteTextView) findViewById(R.id.autoComplete_date)).setText("");
            }
        });

        findViewById(R.id.remove_station).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AutoCompleteTextView) findViewById(R.id.autoComplete_station)).setText("");
            }
        });
        // Saved shortcuts; a null result from storage becomes an empty list, so the adapter always
        // gets a list to hold.
        ArrayList<String> trains = Helpers.getSavedLiveStatusTrains();

        if (trains == null)
            trains = new ArrayList<String>();

        ListView lvFavo = (ListView) findViewById(R.id.listview_favoritytrains);
        adapterList = new FavorityTrainsAdapter(this, R.layout.layout_saved_trainlivestatus_cell, trains);
        lvFavo.setAdapter(adapterList);

        tvMobileDate = (TextView) findViewById(R.id.mobile_date);
        tvMobileDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offers three day choices. The chosen label is written into tvMobileDate, and
                // onClickMobileLiveStatus later maps that label to a day offset.
                final AlertDialog.Builder builder = new AlertDialog.Builder(IRCTCTrainLiveStatusActivity.this);

                final CharSequence[] items = {"Yesterday", "Today", "Tomorrow"};

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        String dateString = items[item].toString();
                        tvMobileDate.setText(dateString);
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                // Requested before show(), because a window feature must be requested before the
                // dialog's content is installed.
                alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                alert.show();
            }
        });
        // A stored true replays the mobile tab click, which also writes the same flag again; false
        // leaves the desktop default in place.
        boolean selectedOption = StorageHelper.getBooleanObject("mobile_view", false);

        if (selectedOption){
			onClickMobileView(null);
        }

        loadAds();
    }

    /**
     * Shared endpoint for the results screen after an interstitial. onAdClosed routes here, while
     * showTrainStatus calls showLiveStatusResultsScreen directly when no interstitial can be
     * shown.
     */
    public void interstitialAdClosed() {
        showLiveStatusResultsScreen();
    }

    @Override
    public void onAdClosed() {
        interstitialAdClosed();
    }

    /**
     * Closes with the reverse slide, the same animation used for the back button.
     */
    public void onClickgoHome(View v) {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickHelp(View view) {
        showHelp();
    }

    private void showHelp() {
        Helpers.showMessageDialog(IRCTCTrainLiveStatusActivity.this, getString(R.string.you_can_track_the_live_status));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the keyboard hidden on return. Reloads the shortcuts, since lookups made before
        // leaving can have saved new numbers while the list was off screen.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ArrayList<String> trains = Helpers.getSavedLiveStatusTrains();

        if (trains == null)
            trains = new ArrayList<String>();

        adapterList.updateListView(trains);
    }

    /**
     * A tab switch first hides and clears both second-step panels, then moves the underline and
     * persists the choice; onClickMobileView does the same for the other tab.
     */
    public void onClickDesktopView(View view) {
        selectedTab = DESKTOP_VIEW;
        setVisibilityDateView(false);
        setVisibilityMobileView(false);
        changeTab();
        StorageHelper.setBooleanObject("mobile_view",false);
    }

    public void onClickMobileView(View view) {
        selectedTab = MOBILE_VIEW;
        setVisibilityDateView(false);
        setVisibilityMobileView(false);
        changeTab();
        StorageHelper.setBooleanObject("mobile_view",true);
    }

    /**
     * Only the underline of the selected tab shows; INVISIBLE rather than GONE keeps the space of
     * the hidden one.
     */
    public void changeTab() {
        if (selectedTab == DESKTOP_VIEW) {
            findViewById(R.id.desktop_line).setVisibility(View.VISIBLE);
            findViewById(R.id.mobile_line).setVisibility(View.INVISIBLE);
        } else if (selectedTab == MOBILE_VIEW) {
            findViewById(R.id.desktop_line).setVisibility(View.INVISIBLE);
            findViewById(R.id.mobile_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * First-step search for the current tab: desktop fetches start dates, mobile fetches journey
     * stations.
     */
    public void onClickSearchTrain(View sender) {
        if (selectedTab == DESKTOP_VIEW) {
            getDates();
        } else if (selectedTab == MOBILE_VIEW) {
            getjourneyStations();
        }
    }

    /**
     * Second desktop step. It validates the number the same way as getDates, then parses the
     * response already stored; no new request is made here.
     */
    public void onClickLiveStatus(View v) {
        trainsLiveData.clear();
        AutoCompleteTextView tvtrainnumber = (AutoCompleteTextView) findViewById(R.id.autocomplete_trainnumber);

        // A suggestion such as "12345 - Name" is cut at the first hyphen to "12345". A hyphen at
        // index 0 is left in place, so the parse below fails.
        String trainnumber = tvtrainnumber.getText().toString().trim();
        int hyphenindex = trainnumber.indexOf("-");
        if (hyphenindex > 0) {
            trainnumber = trainnumber.substring(0, hyphenindex).trim();
        }
        // The number must parse to a non-zero int and be exactly five characters long. "01234"
        // passes (value 1234, length 5), "00000" fails as zero, "1234" fails on length, and
        // letters fail in the parse, which is mapped to 0.
        int trainNumberInt = 0;
        try {
            trainNumberInt = Integer.parseInt(trainnumber);
        } catch (Exception e) {
            trainNumberInt = 0;
        }
        if (trainNumberInt == 0 || trainnumber.length() != 5) {
            Helpers.showErrorAlertWithMessage(this, getString(R.string.please_enter_valide_train_number));
            return;
        }

        StorageHelper.setStringObject("irctc_live_status_train_number", trainnumber);

        // An empty date only matches a run whose own startDate is empty.
        startDate = ((AutoCompleteTextView) findViewById(R.id.autoComplete_date)).getText().toString().trim();

        showTrainStatus();
    }

    /**
     * Second mobile step: builds a journey date and queries the mobile status service with the
     * train, the station and that date.
     */
    public void onClickMobileLiveStatus(View v) {

        trainsLiveData.clear();

        String journeyStation = ((AutoCompleteTextView) findViewById(R.id.autoComplete_station)).getText().toString().trim();
        // A listed name is swapped for its code further down. The check below rejects only an
        // empty field, so text that is not in the map is sent exactly as typed.
        String journeyStationCode = journeyStationsToCodeDict.get(journeyStation);

        if ((journeyStationCode == null || journeyStationCode.isEmpty()) && (journeyStation.isEmpty())) {
            Helpers.showErrorAlertWithMessage(this, getString(R.string.enter_valid_journey_station));
            return;
        }

        // Starts from the current date and time. "Yesterday" subtracts one day, "Tomorrow" adds
        // one, and any other label, "Today" included, keeps today; the result is formatted with
        // English month abbreviations.
        Calendar calendar = GregorianCalendar.getInstance();
        if (tvMobileDate.getText().toString().equalsIgnoreCase("yesterday")) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);

        } else if (tvMobileDate.getText().toString().equalsIgnoreCase("tomorrow")) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        }

        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        final String journeyDate = dateFormat.format(date);

        AutoCompleteTextView tvtrainnumber = (AutoCompleteTextView) findViewById(R.id.autocomplete_trainnumber);

        String trainnumber = tvtrainnumber.getText().toString().trim();
        int hyphenindex = trainnumber.indexOf("-");
        if (hyphenindex > 0) {
            trainnumber = trainnumber.substring(0, hyphenindex).trim();
        }
        int trainNumberInt = 0;
        try {
            trainNumberInt = Integer.parseInt(trainnumber);
        } catch (Exception e) {
            trainNumberInt = 0;
        }
        if (trainNumberInt == 0 || trainnumber.length() != 5) {
            Helpers.showErrorAlertWithMessage(this, getString(R.string.enter_valid_train_number));
            return;
        }

        // Saves the full field text, including any hyphen suffix, as a shortcut before the request
        // is sent, so the shortcut is kept even if the lookup then fails.
        Helpers.saveLiveStatusTrain(tvtrainnumber.getText().toString().trim());

        showProgress();

        if (journeyStationCode != null && !journeyStationCode.isEmpty()) {
            journeyStation = journeyStationCode;
        }
        // Final copies for the callback, which runs after this method has returned.
        final String finalTrainnumber = trainnumber;
        final String finalJourneyStation = journeyStation;
        IRCTCMobileLiveTrainStatusManager.getInstance().liveTrainTrainStatusForTrain(getApplicationContext(), trainnumber, journeyStation, journeyDate, new IRCTCHttpResponseListener() {
            @Override
            public void successResponse(String result) {

                // A reply that arrives after the activity has begun finishing is dropped, so no
                // dialog or activity is started from it.
                if (isFinishing())
                    return;

                hideProgress();
                Log.e("result", result);


                // A null or empty success result only hides the progress indicator; nothing else
                // is shown.
                if (result != null && !result.isEmpty()) {
                    // The raw reply is handed over unparsed, together with the values it was
                    // requested with.
                    Intent intent = new Intent(IRCTCTrainLiveStatusActivity.this, IRCTCMobileTrainLiveStatusResultViewActivity.class);
                    intent.putExtra("data", result);
                    intent.putExtra("train_number", finalTrainnumber);
                    intent.putExtra("station", finalJourneyStation);
                    intent.putExtra("date", journeyDate);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

            }

            @Override
            public void failedResponse(String reason) {
                if (isFinishing())
                    return;

                hideProgress();
                Helpers.showErrorAlertWithMessage(IRCTCTrainLiveStatusActivity.this, reason);
            }

            @Override
            public void failedResponse() {
                if (isFinishing())
                    return;

                hideProgress();

                showServerError();
            }
        });
    }

    /**
     * Removes a shortcut through Helpers and shows the list it returns, which replaces the
     * adapter's list.
     */
    private void deleteSavedCell(String title) {
        ArrayList<String> trainnumberssarray = Helpers.deleteLiveStatusTrain(title);
        Log.e("count : ", trainnumberssarray.size() + "");
        adapterList.updateListView(trainnumberssarray);
    }

    /**
     * Lists saved shortcut texts. It keeps its own list reference, which updateListView swaps, so
     * getCount and getItem read that list rather than the one given to the ArrayAdapter
     * constructor.
     */
    public class FavorityTrainsAdapter extends ArrayAdapter<String> {

        Context context = null;

        ArrayList<String> savedTrains = null;

        public FavorityTrainsAdapter(Context context, int layoutResourceId, ArrayList<String> stations) {
            super(context, layoutResourceId, stations);
            this.context = context;
            this.savedTrains = stations;
        }

        @Override
        public int getCount() {
            return savedTrains.size();
        }

        @Override
        public String getItem(int position) {
            return savedTrains.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Rows are recycled, so the listeners are set again on every bind; this way they
            // capture the current position's text.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.layout_saved_trainlivestatus_cell, null);
            }

            final String trainName = savedTrains.get(position);
            TextView title = (TextView) view.findViewById(R.id.txt_trainname);

            title.setText(trainName);

            // Refills the number field, which also fires the text watcher, then after 300 ms runs
            // the same first-step search as the search button for whichever tab is current.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AutoCompleteTextView) findViewById(R.id.autocomplete_trainnumber)).setText(trainName);

                    setVisibilityDateView(false);
                    setVisibilityMobileView(false);

                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (selectedTab == DESKTOP_VIEW) {
                                getDates();
                            } else if (selectedTab == MOBILE_VIEW) {
                                getjourneyStations();
                            }
                            return false;
                        }
                    });
                    handler.sendEmptyMessageDelayed(28, 300);
                }
            });

            // Deletes this row's shortcut 300 ms after the tap, by its text rather than its
            // position.
            view.findViewById(R.id.btn_saved_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            deleteSavedCell(trainName);
                            return true;
                        }
                    });
                    handler.sendEmptyMessageDelayed(29, 300);
                }
            });
            return view;
        }

        /**
         * Swaps in the new list and redraws; the getCount and getItem overrides make the swap
         * visible.
         */
        public void updateListView(ArrayList<String> trains) {
            this.savedTrains = trains;
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the first run whose startDate matches startDate case-insensitively and turns each of
     * its stations into a row. The station whose code equals the run's curStn sets the
     * latest-update sentence; any missing time key or stations array throws into the parse-failure
     * alert.
     */
    private void showTrainStatus() {
        if (jsonResponseString == null || jsonResponseString.isEmpty()) {
            return;
        }

        String lastUpdated = "";
        String latestUpdate = "";
        try {
            JSONArray responseJsonArray = new JSONArray(jsonResponseString);

            for (int j = 0; j < responseJsonArray.length(); j++) {


                JSONObject finalobject = responseJsonArray.getJSONObject(j);

                String jsonStartDate = "";
                if (finalobject.has("startDate")) {
                    jsonStartDate = finalobject.getString("startDate");
                }

                if (finalobject.has("startDate") && jsonStartDate.equalsIgnoreCase(startDate)) {

                    String currentStationCode = "";
                    if (finalobject.has("curStn")) {
                        currentStationCode = finalobject.getString("curStn");
                    }

                    if (finalobject.has("lastUpdated")) {
                        lastUpdated = finalobject.getString("lastUpdated");
                    }

                    // Only a matching run is read; later runs are never examined because of the
                    // break below.
                    JSONArray jsonStationsArray = finalobject.getJSONArray("stations");

                    for (int k = 0; k < jsonStationsArray.length(); k++) {

                        IRCTCNewTrainLiveData liveData = new IRCTCNewTrainLiveData();
                        JSONObject trainLiveStatusObjects = jsonStationsArray.getJSONObject(k);

                        String stationCode = "";
                        if (trainLiveStatusObjects.has("stnCode")) {
                            stationCode = trainLiveStatusObjects.getString("stnCode");
                        }

                        // The name shown comes from Helpers' lookup of the station code; a missing
                        // code gives an empty name.
                        if (!stationCode.isEmpty()) {
                            liveData.setStationName(Helpers.getStationName(stationCode));
                        } else {
                            liveData.setStationName("");
                        }

                        // A "00:00" arrival marks the source station and a "00:00" departure marks
                        // the destination. These labels are tested again below to choose the
                        // update text.
                        liveData.setScheduledArrivalTime(trainLiveStatusObjects.getString("schArrTime").equalsIgnoreCase("00:00") ? "Source" : trainLiveStatusObjects.getString("schArrTime"));
                        liveData.setActualArrivalTime(trainLiveStatusObjects.getString("actArr").equalsIgnoreCase("00:00") ? "Source" : trainLiveStatusObjects.getString("actArr"));

                        liveData.setScheduledDepartureTime(trainLiveStatusObjects.getString("schDepTime").equalsIgnoreCase("00:00") ? "Destn" : trainLiveStatusObjects.getString("schDepTime"));
                        liveData.setActualDepartureTime(trainLiveStatusObjects.getString("actDep").equalsIgnoreCase("00:00") ? "Destn" : trainLiveStatusObjects.getString("actDep"));

                        // A missing delay or platform counts as 0 (no delay, platform shown as "--").
                        liveData.setDelayDeparture(trainLiveStatusObjects.has("delayDep") ? trainLiveStatusObjects.getString("delayDep") : "0");
                        liveData.setDelayArrival(trainLiveStatusObjects.has("delayArr") ? trainLiveStatusObjects.getString("delayArr") : "0");

                        liveData.setPlatform(trainLiveStatusObjects.has("pfNo") ? trainLiveStatusObjects.getString("pfNo") : "0");

                        // Missing flags count as false.
                        liveData.setHasDeparted(trainLiveStatusObjects.has("dep") && trainLiveStatusObjects.getBoolean("dep"));
                        liveData.setHasArrived(trainLiveStatusObjects.has("arr") && trainLiveStatusObjects.getBoolean("arr"));
                        liveData.setUpdateWaiting(trainLiveStatusObjects.has("updWaitngDep") && trainLiveStatusObjects.getBoolean("updWaitngDep"));

                        // Cases are tried in order: source, destination, departed, arrived. A
                        // current station that matches none of them leaves latestUpdate as it was,
                        // which is empty unless it was set earlier.
                        if (stationCode.equalsIgnoreCase(currentStationCode)) {
                            if (liveData.getScheduledArrivalTime().equalsIgnoreCase("Source")) {
                                latestUpdate = "Yet to start from source";
                            } else if (liveData.getScheduledDepartureTime().equalsIgnoreCase("Destn")) {
                                latestUpdate = "The train has reached its destination";
                            } else if (liveData.isHasDeparted()) {

                                // Delay minutes are split into hours and minutes: 135 gives 135 /
                                // 60 = 2 and 135 % 60 = 15, shown as "02:15". Zero or negative
                                // delays take the no-delay branch.
                                if (Integer.valueOf(liveData.getDelayDeparture()) > 0) {
                                    int delay = Integer.valueOf(liveData.getDelayDeparture());
                                    int hours = delay / 60;
                                    int minutes = delay % 60;
                                    String lateString = String.format("%02d:%02d", Math.abs(hours), Math.abs(minutes));
                                    latestUpdate = String.format("Latest update : Departed %s at %s. Delay - %s",
                                            liveData.getStationName(), liveData.getActualDepartureTime(), lateString);
                                } else {
                                    latestUpdate = String.format("Latest update : Departed %s at %s. No delay.",
                                            liveData.getStationName(), liveData.getActualDepartureTime());
                                }
                            } else if (liveData.isHasArrived()) {

                                // Same split for arrival delay; the no-delay text here leaves out
                                // the arrival time.
                                if (Integer.valueOf(liveData.getDelayArrival()) > 0) {
                                    int delay = Integer.valueOf(liveData.getDelayArrival());
                                    int hours = delay / 60;
                                    int minutes = delay % 60;
                                    String lateString = String.format("%02d:%02d", Math.abs(hours), Math.abs(minutes));
                                    latestUpdate = String.format("Latest update : Arrived at %s at %s. Delay - %s",
                                            liveData.getStationName(), liveData.getActualArrivalTime(), lateString);
                                } else {
                                    latestUpdate = String.format("Latest update : Arrived at %s. No delay.",
                                            liveData.getStationName());
                                }
                            }
                        }
                        // Every station of the run is added, not only the current one.
                        trainsLiveData.add(liveData);
                    }


                    break;
                }

            }
            // Rows exist only when a run matched and had stations; only then is the number saved
            // as a shortcut and are the two texts stored for the results screen.
            if (trainsLiveData.size() > 0) {

                Helpers.saveLiveStatusTrain(((AutoCompleteTextView) findViewById(R.id.autocomplete_trainnumber)).getText().toString().trim());

                finalLastUpdated = latestUpdate;
                finalLastUpdatedDate = lastUpdated;

                // After the user confirms the update, an interstitial is shown when AdsUtil allows
                // it, and the results then open from onAdClosed; otherwise the results screen
                // opens at once.
                Helpers.showSuccessAlertWithMessage(this, "Last Update", latestUpdate, new IRCTCDialogResponse() {
                    @Override
                    public void okResponse() {

                        if (AdsUtil.canShowInterstitial(IRCTCTrainLiveStatusActivity.this)) {
                            AdsUtil.showAds();
                        } else {
                            showLiveStatusResultsScreen();
                        }
                    }
                });

            } else {
                // No matching run, or a run with no stations, gives the not-available alert
                // instead.
                Helpers.showServerErrorAlertWithMessage(this, getString(R.string.train_live_status_is_not_currently));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Helpers.showServerErrorAlertWithMessage(this, getString(R.string.json_parsing_failed));
        }
    }

    /**
     * Serializes the rows with Gson, using a TypeToken so the generic list type is kept. It sends
     * them along with the two update texts, the field's full text as the title, and the start
     * date.
     */
    private void showLiveStatusResultsScreen() {

        Type listType = new TypeToken<ArrayList<IRCTCNewTrainLiveData>>() {
        }.getType();

        String json = new Gson().toJson(trainsLiveData, listType);

        String trainnumberString = ((AutoCompleteTextView) findViewById(R.id.autocomplete_trainnumber)).getText().toString().trim();
        Intent intentResultViewer = new Intent(IRCTCTrainLiveStatusActivity.this, IRCTCTrainLiveStatusResultsViewActivity.class);
        intentResultViewer.putExtra("trainsLiveData", json);
        intentResultViewer.putExtra("lastUpdated", finalLastUpdated);
        intentResultViewer.putExtra("lastUpdatedDate", String.format("Last updated - %s", finalLastUpdatedDate));
        intentResultViewer.putExtra("title", trainnumberString);
        intentResultViewer.putExtra("startDate", startDate);
        startActivity(intentResultViewer);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    /**
     * First desktop step: clears earlier rows and station data, validates the number, stores it,
     * and requests all runs of the train.
     */
    private void getDates() {
        trainsLiveData.clear();
        journeyStations.clear();
        journeyStationsToCodeDict.clear();

        AutoCompleteTextView tvtrainnumber = (AutoCompleteTextView) findViewById(R.id.autocomplete_trainnumber);
        String trainnumber = tvtrainnumber.getText().toString().trim();
        int hyphenindex = trainnumber.indexOf("-");
        if (hyphenindex > 0) {
            trainnumber = trainnumber.substring(0, hyphenindex).trim();
        }
        int trainNumberInt = 0;
        try {
            trainNumberInt = Integer.parseInt(trainnumber);
        } catch (Exception e) {
            trainNumberInt = 0;
        }
        if (trainNumberInt == 0 || trainnumber.length() != 5) {
            Helpers.showErrorAlertWithMessage(this, getString(R.string.enter_valid_trainnumber));
            return;
        }

        StorageHelper.setStringObject("irctc_live_status_train_number", trainnumber);

        showProgress();
        IRCTCMelveDorManager.getInstance().getLiveStatusForTrain(IRCTCTrainLiveStatusActivity.this, trainnumber, new IRCTCHttpResponseListener() {
            @Override
            public void successResponse(String result) {
                if (isFinishing())
                    return;

                hideProgress();
                // An empty reply raises an alert and leaves the stored response and the dates list
                // untouched.
                if (result.isEmpty()) {
                    Helpers.showServerErrorAlertWithMessage(IRCTCTrainLiveStatusActivity.this, getString(R.string.train_live_status_is_not));
                    return;
                }
                // Stored before parsing, so whatever arrived is what showTrainStatus later parses.
                jsonResponseString = result;

                try {
                    JSONArray responseJsonArray = new JSONArray(result);

                    // The dates list is cleared only once a non-empty reply has arrived, so an
                    // empty or failed reply keeps the previous dates.
                    startDatesArray.clear();

                    for (int j = 0; j < responseJsonArray.length(); j++) {


                        JSONObject finalobject = responseJsonArray.getJSONObject(j);

                        String jsonStartDate = "";
                        if (finalobject.has("startDate")) {
                            jsonStartDate = finalobject.getString("startDate");
                        }
                        // Runs without a startDate, or with a blank one, are left out of the
                        // dropdown.
                        if (!jsonStartDate.equalsIgnoreCase("")) {
                            startDatesArray.add(jsonStartDate);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Helpers.showServerErrorAlertWithMessage(IRCTCTrainLiveStatusActivity.this, "json parser failed");
                    return;
                }
                // A failure while showing the panel is only logged.
                try {
                    setVisibilityDateView(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failedResponse() {
                if (isFinishing())
                    return;

                hideProgress();

                showServerError();
            }

            @Override
            public void failedResponse(String reason) {
                if (isFinishing())
                    return;

                hideProgress();

                Helpers.showErrorAlertWithMessage(IRCTCTrainLiveStatusActivity.this, reason);
            }
        });
    }

    /**
     * First mobile step: the same validation as getDates, then it fetches the station page and
     * hands it to parseJournyResponse.
     */
    private void getjourneyStations() {
        trainsLiveData.clear();
        journeyStations.clear();
        journeyStationsToCodeDict.clear();

        AutoCompleteTextView tvtrainnumber = (AutoCompleteTextView) findViewById(R.id.autocomplete_trainnumber);

        String trainnumber = tvtrainnumber.getText().toString().trim();
        int hyphenindex = trainnumber.indexOf("-");
        if (hyphenindex > 0) {
            trainnumber = trainnumber.substring(0, hyphenindex).trim();
        }
        int trainNumberInt = 0;
        try {
            trainNumberInt = Integer.parseInt(trainnumber);
        } catch (Exception e) {
            trainNumberInt = 0;
        }
        if (trainNumberInt == 0 || trainnumber.length() != 5) {
            Helpers.showErrorAlertWithMessage(this, getString(R.string.enter_valide_trainnumber));
            return;
        }
        StorageHelper.setStringObject("irctc_live_status_train_number", trainnumber);

        showProgress();
        IRCTCMelveDorManager.getInstance().getLiveTrainStationsForTrain(getApplicationContext(), trainnumber, new IRCTCHttpResponseListener() {
            @Override
            public void successResponse(String result) {
                if (isFinishing())
                    return;

                hideProgress();
                Log.e("mobileJourney", result);
                parseJournyResponse(result);

            }

            @Override
            public void failedResponse(String reason) {
                if (isFinishing())
                    return;

                hideProgress();

                Helpers.showErrorAlertWithMessage(IRCTCTrainLiveStatusActivity.this, reason);
            }

            @Override
            public void failedResponse() {
                if (isFinishing())
                    return;

                hideProgress();

                showServerError();
            }
        });
    }

    /**
     * Reads every option inside any select element. The option text is the station name, and its
     * value up to the first '#' is the code: "XYZ#2" gives "XYZ". Options whose text contains
     * "select" in any case are skipped.
     */
    private void parseJournyResponse(String result) {
        if (result == null || result.isEmpty()) {
            return;
        }
        Document doc = Jsoup.parse(result);
        if (doc == null)
            return;

        Elements options = doc.select("select").select("option");

        if (options == null) {
            return;
        }

        for (Element option : options) {

            String val = option.val();

            int indexPos = val.indexOf("#");

            if (indexPos != -1) {
                val = val.substring(0, indexPos);
            }

            String stationName = option.text();

            if (stationName.toLowerCase().contains("select")) {
                continue;
            }

            journeyStations.add(stationName);
            journeyStationsToCodeDict.put(stationName, val);
            Log.e("parseJournyResponse", stationName);
        }

        // With no stations, or once finishing, the panels stay as they are; otherwise the station
        // panel opens and the date panel is hidden and cleared.
        if (journeyStations.isEmpty() || isFinishing()) {
            return;
        }

        setVisibilityMobileView(true);
        setVisibilityDateView(false);

    }

    /**
     * Showing rebuilds the dropdown adapter from the current startDatesArray and opens the
     * dropdown. Hiding collapses the panel and clears the field, which empties any picked start
     * date.
     */
    private void setVisibilityDateView(boolean val) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_date);
        if (val) {
            linearLayout.setVisibility(View.VISIBLE);
            AutoCompleteDateView autoCompleteTextView = (AutoCompleteDateView) findViewById(R.id.autoComplete_date);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, startDatesArray);
            autoCompleteTextView.showDropDown();
            autoCompleteTextView.setAdapter(adapter);

        } else {
            linearLayout.setVisibility(View.GONE);
            ((AutoCompleteTextView) findViewById(R.id.autoComplete_date)).setText("");
        }
    }

    /**
     * Same pattern for the station panel, built from journeyStations; hiding clears the typed or
     * picked station.
     */
    private void setVisibilityMobileView(boolean val) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_mobile);
        if (val) {
            linearLayout.setVisibility(View.VISIBLE);
            AutoCompleteDateView autoCompleteTextView = (AutoCompleteDateView) findViewById(R.id.autoComplete_station);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, journeyStations);
            autoCompleteTextView.showDropDown();
            autoCompleteTextView.setAdapter(adapter);

        } else {
            linearLayout.setVisibility(View.GONE);
            ((AutoCompleteTextView) findViewById(R.id.autoComplete_station)).setText("");
        }
    }

    /**
     * Shows the not-responding alert and reports an event tagged with this class name, the tab id
     * (100 or 101), and the raw text of the number field.
     */
    private void showServerError() {

        Helpers.showServerNotRespondingAlert(IRCTCTrainLiveStatusActivity.this);
        sendServerErrorEvent(IRCTCTrainLiveStatusActivity.class.getSimpleName(), "TAB:" + String.valueOf(selectedTab) + " TRAIN:" + ((AutoCompleteTextView) findViewById(R.id.autocomplete_trainnumber)).getText().toString());
    }


    @Override
    public void onAdFailedToLoad() {

    }
}
