/*
 * Shows a train's live running status as a list of station rows, with native ad slots placed among
 * them. On create, the activity reads the header texts and a JSON list of station data from the
 * launching intent. It builds displayItems, which adds an empty-string placeholder at each ad
 * position, and binds a new TrainLiveStatusListAdapter. A refresh pulls the train number from the
 * title, asks IRCTCMelveDorManager for live status, and parses the reply in showTrainStatus. That
 * method picks the run matching startDate and rebuilds the header, list and adapter. If an ad
 * fails to load, adsEnabled is cleared and the list is rebuilt without placeholders, so
 * displayItems and adsEnabled must always change together before setAdapter.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Default;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCFoodOrderManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.models.IRCTCNewTrainLiveData;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show the train status
 *
 */
public class IRCTCTrainLiveStatusResultsViewActivity extends IRCTCBaseActivity implements NativeAdsListener {
    /**
     * Spacing of ad slots: addNativeAddItems puts a placeholder at every multiple of this index,
     * and getItemViewType treats those same positions as ads, so both sides depend on this one
     * value.
     */
    private static final int ITEMS_PER_AD = 10;

    // UI vars
    private ListView                    listview;
    private TrainLiveStatusListAdapter  adapter;

    // flags
    protected boolean                   adsEnabled         = true;
    /**
     * Mixed list of IRCTCNewTrainLiveData rows and empty-string ad placeholders. It is rebuilt in
     * place by addNativeAddItems, then copied by each new adapter.
     */
    ArrayList<Object>                   displayItems       = new ArrayList<>();

    // vars
    private ArrayList<IRCTCNewTrainLiveData> trainStatusDatas   = new ArrayList<>();
    private String                      titleStr           = "";
    private String                      dateStr            = "";
    private String                      latestUpdate       = "";
    /**
     * Departure date from the intent. showTrainStatus compares it without regard to case against
     * each run's startDate, and keeps only the matching run.
     */
    private String                      startDate          = "";
    /**
     * Raw JSON array from the last successful refresh, read only by showTrainStatus.
     */
    private String                      jsonResponseString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctctrain_live_status_results_view);

        // Read before addNativeAddItems runs, because it decides whether placeholders are inserted
        // at all.
        adsEnabled = isNativeAdsEnabled();
        listview = (ListView)findViewById(R.id.listview_trainlivestatus);

        // The order matters: the intent must be parsed before initUI shows its strings. The
        // display list must be built before setAdapter, because the adapter copies it at
        // construction.
        parseIntent();
        initUI();

        addNativeAddItems(trainStatusDatas);
        setAdapter();
        initNativeAds(this);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        titleStr = intent.hasExtra("title") ? intent.getStringExtra("title"):"";
        latestUpdate = intent.hasExtra("lastUpdated") ? intent.getStringExtra("lastUpdated"):"";
        dateStr = intent.hasExtra("lastUpdatedDate") ? intent.getStringExtra("lastUpdatedDate"):"";
        String trainsLiveDatas = intent.hasExtra("trainsLiveData") ? intent.getStringExtra("trainsLiveData"):"";
        Type type = new TypeToken<ArrayList<IRCTCNewTrainLiveData>>(){}.getType();
        // Gson turns the JSON text into the typed list. If the result is null, addNativeAddItems
        // skips it and displayItems stays empty.
        trainStatusDatas = new Gson().fromJson(trainsLiveDatas, type);
        startDate = intent.hasExtra("startDate") ? intent.getStringExtra("startDate"):"";
    }

    /**
     * Writes the three header strings into their text views. It is called again after a refresh,
     * once titleStr, dateStr and latestUpdate have new values.
     */
    private void initUI() {
        TextView txtviewTitle = (TextView)findViewById(R.id.txtview_titlelabel);
        txtviewTitle.setText(titleStr);

        TextView txtviewDate = (TextView)findViewById(R.id.txtview_datelabel);
        txtviewDate.setText(dateStr);

        TextView txtviewLatestUpdate = (TextView)findViewById(R.id.txtview_latestupdatelabel);
        txtviewLatestUpdate.setText(latestUpdate);
    }

    //region Button click handlers
    public void onClickgoHome(View sender) {
        // go back to the Home screen.
        Intent intent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(intent);
        finish();
        // Called after startActivity and finish so the home screen slides in from the left.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same left-in, right-out animation as going home, so both exits look alike.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickHelp(View sender) {
        showHelp();
    }
    //endregion


    //region Private methods
    private void showHelp() {
        Helpers.showMessageDialog(this, getString(R.string.this_is_the_last_known_status_the_train));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void onClickOrderFood(View sender) {
        // The whole title string, not only the train number, is passed to the manager to build the
        // food-order address.
        String foodOrderUri = IRCTCFoodOrderManager.foodOrderURIForTrain(titleStr);

        Intent intent = new Intent(this, IRCTCNotifDetailViewActivity.class);
        intent.putExtra("url", foodOrderUri);
        intent.putExtra("title", "ORDER FOOD");
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Works out the train number from titleStr and fetches fresh status. Example: a title "12951 -
     * X" cuts at index 6 and trims to "12951", which parses to a non-zero value and is 5
     * characters long, so the request is sent.
     */
    public void onClickRefreshStatus(View sender) {
        String trainNo = titleStr;

        // extract the train no only from the title
        int dashIndex = trainNo.indexOf("-");
        // A dash at index 0 or no dash at all leaves the whole title as the candidate number.
        if(dashIndex > 0) {
            trainNo = trainNo.substring(0, dashIndex).trim();
        }

        int trainNumber = 0;
        try {
            // A parse failure leaves trainNumber at 0, which the check below rejects with the
            // valid-number alert.
            trainNumber = Integer.parseInt(trainNo);
        } catch (Exception e) { }

        // Both tests are needed: "00000" parses to 0, and a number of another length parses fine
        // but fails the length rule.
        if (trainNumber != 0 && trainNo.length() == 5) {
            showProgress();

            IRCTCMelveDorManager.getInstance().getLiveStatusForTrain(this, trainNo, new IRCTCHttpResponseListener() {
                @Override
                public void successResponse(String responseStr) {
                    hideProgress();
                    // An empty reply means no live status is available. Anything else is stored
                    // and handed to the parser.
                    if (responseStr.isEmpty()) {
                        Helpers.showServerErrorAlertWithMessage(IRCTCTrainLiveStatusResultsViewActivity.this, getString(R.string.train_live_status_is_not_currently_available));
                    } else {
                        jsonResponseString = responseStr;
                        showTrainStatus();
                    }
                }

                @Override
                public void failedResponse() {
                    hideProgress();
                    showServerError();
                }

                @Override
                public void failedResponse(String s) {
                    hideProgress();
                    Helpers.showErrorAlertWithMessage(IRCTCTrainLiveStatusResultsViewActivity.this, s);
                }
            });
        } else {
            Helpers.showErrorAlertWithMessage(this, getString(R.string.valid_train_number));
        }
    }

    /**
     * Parses jsonResponseString as an array of runs and takes the first run whose startDate
     * matches. It turns each station into an IRCTCNewTrainLiveData and builds the headline from
     * the station named in curStn. Any JSONException, including a missing "stations" array or time
     * field, ends in the parsing-failed alert.
     */
    private void showTrainStatus() {
        if (jsonResponseString == null || jsonResponseString.isEmpty()) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonResponseString);
            String lUpdate = "";
            String lastUpdatedStr = "";
            ArrayList<IRCTCNewTrainLiveData> arrList = new ArrayList<>();

            loop: for (int x = 0 ; x < jsonArray.length() ; x++) {
                JSONObject jObject = jsonArray.getJSONObject(x);
                // Runs with no startDate, or with a different one, are skipped, so only the chosen
                // journey date is shown.
                if (jObject.has("startDate")) {
                    String stDate = jObject.getString("startDate");
                    if (!stDate.equalsIgnoreCase(startDate)) {
                        continue loop;
                    }
                } else {
                    continue loop;
                }

                String currentStn = "";
                if (jObject.has("curStn")) {
                    currentStn = jObject.getString("curStn");
                }

                if (jObject.has("lastUpdated")) {
                    lastUpdatedStr = jObject.getString("lastUpdated");
                }

                JSONArray stationArray = jObject.getJSONArray("stations");
                for (int y = 0; y < stationArray.length(); y++) {
                    IRCTCNewTrainLiveData data = new IRCTCNewTrainLiveData();
                    JSONObject sObject = stationArray.getJSONObject(y);

                    String stationCode = "";
                    if (sObject.has("stnCode")) {
                        stationCode = sObject.getString("stnCode");
                    }

                    if (!stationCode.isEmpty()) {
                        data.setStationName(Helpers.getStationName(stationCode));
                    } else {
                        data.setStationName("");
                    }

                    // The value "00:00" marks the ends of the journey: a zero arrival becomes
                    // "Source" and a zero departure becomes "Destn". The adapter and the headline
                    // logic test for these words later.
                    data.setScheduledArrivalTime(sObject.getString("schArrTime").equalsIgnoreCase("00:00") ? "Source" : sObject.getString("schArrTime"));
                    data.setActualArrivalTime(sObject.getString("actArr").equalsIgnoreCase("00:00") ? "Source" : sObject.getString("actArr"));
                    data.setScheduledDepartureTime(sObject.getString("schDepTime").equalsIgnoreCase("00:00") ? "Destn" : sObject.getString("schDepTime"));
                    data.setActualDepartureTime(sObject.getString("actDep").equalsIgnoreCase("00:00") ? "Destn" : sObject.getString("actDep"));
                    // A missing delay or platform counts as 0 (no delay, platform shown as "--").
                    data.setDelayDeparture(sObject.has("delayDep") ? sObject.getString("delayDep") : "0");
                    data.setDelayArrival(sObject.has("delayArr") ? sObject.getString("delayArr") : "0");
                    data.setPlatform(sObject.has("pfNo") ? sObject.getString("pfNo") : "0");
                    data.setHasDeparted(false);
                    if (sObject.has("dep")) {
                        data.setHasDeparted(sObject.getBoolean("dep"));
                    }
                    data.setHasArrived(false);
                    if (sObject.has("arr")) {
                        data.setHasArrived(sObject.getBoolean("arr"));
                    }
                    data.setUpdateWaiting(false);
                    if (sObject.has("updWaitngDep")) {
                        data.setUpdateWaiting(sObject.getBoolean("updWaitngDep"));
                    }

                    // The match ignores case, and only one station should equal curStn. If none
                    // matches, lUpdate stays empty and the alert shows an empty message.
                    if (stationCode.equalsIgnoreCase(currentStn)) {
                        // latest update
                        if (data.getScheduledArrivalTime().equalsIgnoreCase("Source")) {
                            lUpdate = "Yet to start from source";
                        } else if (data.getScheduledDepartureTime().equalsIgnoreCase("Destn")) {
                            lUpdate = "The train has reached its destination";
                        } else if (data.isHasDeparted()) {
                            // Delays are minutes. Example: 75 gives hours 1 and minutes 15, which
                            // prints as "01:15". A value of 0 or below counts as no delay.
                            int delayTime = Integer.valueOf(data.getDelayDeparture());
                            if (delayTime <=0 ) {
                                lUpdate = String.format("Latest update : Departed %s at %s. No delay.", data.getStationName(), data.getActualDepartureTime());
                            } else {
                                int hours = delayTime / 60;
                                int minutes = delayTime % 60;
                                String delayStr = String.format("%02d:%02d", Math.abs(hours), Math.abs(minutes));
                                lUpdate = String.format("Latest update : Departed %s at %s. Delay - %s", data.getStationName(), data.getActualDepartureTime(), delayStr);
                            }
                        } else if (data.isHasArrived()) {
                            int arrDelayTime = Integer.valueOf(data.getDelayArrival());
                            if (arrDelayTime <= 0) {
                                lUpdate = String.format("Latest update : Arrived at %s. No delay.", data.getStationName());
                            } else {
                                int hours = arrDelayTime / 60;
                                int minutes = arrDelayTime % 60;
                                String arrDelayStr = String.format("%02d:%02d", Math.abs(hours), Math.abs(minutes));
                                lUpdate = String.format("Latest update : Arrived at %s at %s. Delay - %s", data.getStationName(), data.getActualArrivalTime(), arrDelayStr);
                            }
                        }
                    }
                    arrList.add(data);
                }
                // Leaves the outer loop after the first matching run, so later runs with the same
                // startDate are ignored.
                break; // found the correct startDate. So break from here
            }
            // An empty result means no run matched, or the matched run had no stations. In both
            // cases the current list is kept and an alert is shown.
            if(arrList.size() > 0) {
                Helpers.showSuccessAlertWithMessage(this, "Last Update", lUpdate, null);
                trainStatusDatas = arrList;
                // The header date is replaced by the run's lastUpdated. If that field was absent,
                // the text reads "Last updated - " with nothing after it.
                dateStr = String.format("Last updated - %s", lastUpdatedStr);
                latestUpdate = lUpdate;
                initUI();
                // Rebuilds placeholders and makes a new adapter, because the adapter holds its own
                // copy of displayItems.
                addNativeAddItems(trainStatusDatas);
                setAdapter();

            } else {
                Helpers.showServerErrorAlertWithMessage(this, getString(R.string.train_live_status_is_not_currently_available));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Helpers.showServerErrorAlertWithMessage(this, "Json parsing failed");
        }
    }

    /**
     * Clears displayItems and refills it from list. When ads are on and the list is not empty, it
     * inserts "" at indices 0, 10, 20 and so on. The loop bound is read again after each insert.
     * Example: 15 rows become 16 after the insert at 0, then 17 after the insert at 10; 20 is past
     * 17, so the loop stops with ads at 0 and 10. A null list leaves displayItems as it was.
     */
    private ArrayList<Object> addNativeAddItems(ArrayList<IRCTCNewTrainLiveData> list) {
        if(list != null) {
            displayItems.clear();
            displayItems.addAll(list);
            if(adsEnabled && !displayItems.isEmpty()){
                for(int i=0; i<=displayItems.size(); i+=ITEMS_PER_AD){
                    displayItems.add(i, "");
                }
            }
        }
        return displayItems;
    }

    private void setAdapter() {
        // A fresh adapter is needed each time, because it copies the list and reads adsEnabled for
        // its view-type count.
        adapter = new TrainLiveStatusListAdapter(this, R.layout.layout_live_train_status_cell, displayItems);
        listview.setAdapter(adapter);
    }

    private void showServerError() {
        Helpers.showServerNotRespondingAlert(this);
        // The event carries this class name and the train title, so the failing request can be
        // identified.
        sendServerErrorEvent(IRCTCTrainLiveStatusResultsViewActivity.class.getSimpleName(), "TRAIN:" + titleStr);
    }
    //endregion

    //region NativeAdsListener
    @Override
    public void onAdLoaded(int position) {  }

    @Override
    public void onAdFailedToLoad(int adIndex){
        // With ads off, the rebuilt list has no "" placeholders, and every position in the new
        // adapter maps to a station row.
        adsEnabled = false;
        addNativeAddItems(trainStatusDatas);
        setAdapter();
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dispose ad's
        AdsUtil.removeNativeAds();
    }

    //region Live train status Adapter
    public class TrainLiveStatusListAdapter extends ArrayAdapter<Object> {

        /**
         * The context is kept for inflating cell and ad layouts in getView.
         */
        private Context mContext = null;
        private ArrayList<Object> arrayObjects = new ArrayList<>();

        // view types
        private static final int VIEW_TYPE_ITEM = 1;
        /**
         * Ad slots are type 0 and stations are type 1. Both are within the count of 2 that
         * getViewTypeCount reports while ads are on.
         */
        private static final int VIEW_TYPE_ADS = 0;

        /**
         * Copies every element into arrayObjects. getCount and getView read only this copy, so
         * later changes to displayItems have no effect until a new adapter is set.
         */
        public TrainLiveStatusListAdapter(Context context, int textViewResourceId, ArrayList<Object> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;

            for (int i = 0; i < objects.size(); i++) {
                arrayObjects.add(objects.get(i));
            }
        }

        @Override
        public int getCount() {
            return arrayObjects.size();
        }

        @Override
        public int getViewTypeCount() {
            // Tied to adsEnabled at the time of the call, which is one more reason a new adapter
            // is set whenever that flag changes.
            if (adsEnabled) {
                return 2; // item or ads;
            } else {
                return 1; // only item
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (adsEnabled) {
                // Matches the placement in addNativeAddItems: positions 0, 10, 20 and so on hold
                // "" placeholders and are drawn as ads.
                if (position == 0 || position % ITEMS_PER_AD == 0) {
                    return VIEW_TYPE_ADS; // Show ads
                } else {
                    return VIEW_TYPE_ITEM; // show items
                }

            } else {
                return VIEW_TYPE_ITEM; // show items only
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            switch (getItemViewType(position)){
                case VIEW_TYPE_ITEM:
                    default:
                    // The cast holds because item positions never hold a placeholder while the
                    // position rules match the list. Each station cell is inflated anew, and
                    // convertView is not reused here.
                    IRCTCNewTrainLiveData data = (IRCTCNewTrainLiveData) arrayObjects.get(position);
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    view = inflater.inflate(R.layout.layout_live_train_status_cell, parent, false);

                    TextView txtStationName = (TextView)view.findViewById(R.id.textview_stationcode);
                    txtStationName.setText(data.getStationName());

                    TextView txtActDepTime = (TextView)view.findViewById(R.id.txtview_actdept_time);
                    txtActDepTime.setText(data.getActualDepartureTime());
                    if (data.getActualDepartureTime().equalsIgnoreCase("Destn")) {
                        txtActDepTime.setTextColor(Default.RED_IRCTC);
                    } else {
                        txtActDepTime.setTextColor(Color.BLACK);
                    }

                    TextView txtSchDepTime = (TextView)view.findViewById(R.id.txtview_scheddept_time);
                    txtSchDepTime.setText(data.getScheduledDepartureTime());
                    if (data.getScheduledDepartureTime().equalsIgnoreCase("Destn")) {
                        txtSchDepTime.setTextColor(Default.RED_IRCTC);
                    } else {
                        txtSchDepTime.setTextColor(Color.BLACK);
                    }

                    TextView txtActArrTime = (TextView) view.findViewById(R.id.txtview_actarrival_time);
                    txtActArrTime.setText(data.getActualArrivalTime());
                    if (data.getActualArrivalTime().equalsIgnoreCase("Source")) {
                        txtActArrTime.setTextColor(Default.GREEN_IRCTC);
                    } else {
                        txtActArrTime.setTextColor(Color.BLACK);
                    }

                    TextView txtSchedArrTime = (TextView)view.findViewById(R.id.txtview_schedarrival_time);
                    txtSchedArrTime.setText(data.getScheduledArrivalTime());
                    if (data.getScheduledArrivalTime().equalsIgnoreCase("Source")) {
                        txtSchedArrTime.setTextColor(Default.GREEN_IRCTC);
                    } else {
                        txtSchedArrTime.setTextColor(Color.BLACK);
                    }

                    TextView txtDelay = (TextView)view.findViewById(R.id.txtview_delay);
                    txtDelay.setTextColor(Default.RED_IRCTC);
                    // The departure delay, in minutes, sets the colour: green when it is 0 or
                    // less, red otherwise. The printed value is absolute. Example: -75 gives hours
                    // -1 and minutes -15, which prints as "01:15" in green.
                    int delayTime = Integer.valueOf(data.getDelayDeparture());
                    if (delayTime <= 0) {
                        txtDelay.setTextColor(Default.GREEN_IRCTC);
                    }
                    int hours = delayTime / 60;
                    int minutes = delayTime % 60;
                    String delayStr = String.format("%02d:%02d", Math.abs(hours), Math.abs(minutes));
                    txtDelay.setText(delayStr);

                    View view_cell = view.findViewById(R.id.layout_cell);

                    // Background rules, checked in order: a station waiting for an update is
                    // white. The destination is light orange until arrived, then white. Any
                    // departed station is white. Stations not yet departed are light orange.
                    if (data.isUpdateWaiting()) {
                        // white colour
                        view_cell.setBackgroundColor(Color.WHITE);
                    } else if (data.getActualDepartureTime().equalsIgnoreCase("Destn") &&
                            !data.isHasArrived()) {
                        view_cell.setBackgroundColor(Default.LIGHTORANGE_IRCTC);
                    } else if (data.isHasDeparted() ||
                            data.getActualDepartureTime().equalsIgnoreCase("Destn")) {
                        view_cell.setBackgroundColor(Color.WHITE);
                    } else {
                        view_cell.setBackgroundColor(Default.LIGHTORANGE_IRCTC);
                    }

                    TextView txtPlatform = (TextView)view.findViewById(R.id.txtview_platform);
                    // A platform of 0, which is also the default when pfNo was missing, shows as
                    // "--". Any other value is shown as given.
                    txtPlatform.setText(String.format("%s", Integer.valueOf(data.getPlatform()) == 0 ? "--" : data.getPlatform()));

                    // The destination has no departure, so its delay label is replaced with the
                    // arrival delay, using the same colour and format rules as the departure
                    // delay.
                    if (data.getActualDepartureTime().equalsIgnoreCase("Destn")) {
                        txtDelay.setTextColor(Default.RED_IRCTC);

                        // show the arrival
                        int arrDelayTime = Integer.valueOf(data.getDelayArrival());
                        if (arrDelayTime <= 0) {
                            txtDelay.setTextColor(Default.GREEN_IRCTC);
                        }
                        int h = arrDelayTime / 60;
                        int m = arrDelayTime % 60;
                        String arrDelayStr = String.format("%02d:%02d", Math.abs(h), Math.abs(m));
                        txtDelay.setText(arrDelayStr);
                    }

                    break;
                case VIEW_TYPE_ADS:
                    // Ad cells reuse convertView when the list supplies one. The view holder lives
                    // in the view's tag, so a recycled cell keeps its holder.
                    FrameLayout frameLayout = (FrameLayout) convertView;
                    NativeAdsViewHolder nativeAdsViewHolder;

                    if(frameLayout == null){
                        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                        view = layoutInflater.inflate(R.layout.layout_nativead_item, parent, false);

                        nativeAdsViewHolder = new NativeAdsViewHolder();
                        // Registers the activity as listener, so a failed ad reaches
                        // onAdFailedToLoad and the list is rebuilt without ads.
                        nativeAdsViewHolder.setAdsListener(IRCTCTrainLiveStatusResultsViewActivity.this);

                        view.setTag(nativeAdsViewHolder);
                    }else{
                        view = convertView;
                        nativeAdsViewHolder = (NativeAdsViewHolder) view.getTag();
                    }

                    // Called on every bind, new or recycled, so the holder is pointed at the
                    // current position before it loads that position's ad.
                    nativeAdsViewHolder.init((FrameLayout) view, position, mContext);
                    nativeAdsViewHolder.load(position);
                    break;
            }
            return view;
        }
    }
    //endregion
}
