/*
 * Shows one train's station-by-station schedule in a list, with empty-string marker rows that the
 * inner adapter turns into native ad cells. On creation the activity reads the schedule array and
 * train details from JSON intent extras, fills the header text views, then builds displayItems
 * from arraySchedules and hands it to a new adapter. A refresh fetches fresh data for the train
 * number taken from the title and reruns the same parse, rebuild and adapter steps. The
 * nativeAdsEnabled flag is shared with the adapter, so it must match the markers in the list the
 * adapter was built from. Opening the route map can wait until an interstitial ad has been closed.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainScheduleData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRCTCTrainScheduleResultsActivity extends IRCTCBaseActivity implements AdsListener, NativeAdsListener{

    /**
     * Spacing between ad markers; the adapter's view-type test uses the same value, so marker
     * positions and ad-row positions stay in step.
     */
    private static final int ITEMS_PER_AD = 10;
    private ListView listview;
    /**
     * Set when the route map must open only after the interstitial closes; cleared once the map is
     * opened.
     */
    private boolean routeMapPending;

    /**
     * Read live by the adapter's view-type methods; set false when a native ad fails, and the list
     * is then rebuilt without markers.
     */
    protected boolean nativeAdsEnabled = true;
    /**
     * Mixed list of IRCTCTrainScheduleData rows and "" ad markers; it is cleared and refilled in
     * place on every rebuild.
     */
    ArrayList<Object> displayItems = new ArrayList<Object>();
    private ArrayList<IRCTCTrainScheduleData> arraySchedules = new ArrayList<IRCTCTrainScheduleData>();
    private String daysRunning = "";
    private String titleStr = "";
    private String catering = "";
    private String coachPosition = "";
    private IRCTCScheduleCellAdaper adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.activity_irctctrain_schedule_results);
        registerAdsListener(this);
        nativeAdsEnabled = isNativeAdsEnabled();
        listview = (ListView)findViewById(R.id.listview_scheduledata);
        // Parsing comes before the header views are filled, since they show the fields this call
        // sets.
        parseIntent(getIntent());
        populatePantryCatering();
        initUIComponents();

        // The marker list must be built before setAdapter, because the adapter copies the list
        // when it is constructed.
        addNativeAddItems(arraySchedules);
        setAdapter();
        initAds(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClickgoHome(View view) {
        Intent intent = new Intent(this,IRCTCHomeActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Builds one seven-line block per station, followed by two blank lines; an empty schedule
     * gives an empty string.
     */
    private String scheduleAsText(){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i=0;i<arraySchedules.size();i++){
            IRCTCTrainScheduleData scheduleData = arraySchedules.get(i);
            stringBuilder.append(String.format("Station Name - %s",scheduleData.getStationName())).append("\n");
            stringBuilder.append(String.format("Arrival Time - %s",scheduleData.getArrivalTime())).append("\n");
            stringBuilder.append(String.format("Departure Time - %s",scheduleData.getDepartureTime())).append("\n");
            stringBuilder.append(String.format("Distance - %s",scheduleData.getDistance())).append("\n");
            stringBuilder.append(String.format("Days - %s",String.valueOf(scheduleData.getDay()))).append("\n");
            stringBuilder.append(String.format("Avg Delay - %s",scheduleData.getAvgDelay())).append("\n");
            stringBuilder.append(String.format("Platform - %s",scheduleData.getPlatform())).append("\n");
            stringBuilder.append("\n\n");
        }
        return stringBuilder.toString();
    }

    /**
     * The shared text is a promo line, the store link built from this package name, a blank line,
     * and then the schedule blocks.
     */
    public void onClickShare(View view){
        String text = scheduleAsText();
        String subject = String.format("Schedule of %s",titleStr);
        String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Checkout the awesome Indian Railway PNR & IRCTC info app on the Android !").append("\n");
        stringBuilder.append(playStoreLink).append("\n\n");
        text = stringBuilder.append(text).toString();
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.setType("text/plain");
        // Started for a result with the inherited shareRequestCode; this class does not handle
        // that result itself.
        startActivityForResult(Intent.createChooser(shareIntent, "Share Info using..."),shareRequestCode);
    }

    /**
     * A missing or empty extra leaves the matching default in place: arraySchedules stays an empty
     * list and each header string stays "".
     */
    private void parseIntent(Intent intent){
        String json = "";
        if (intent.hasExtra("schedule_data")){
            json = intent.getStringExtra("schedule_data");
        }
        // A TypeToken is needed because generics are erased at runtime, so Gson needs it to build
        // IRCTCTrainScheduleData elements and not untyped maps.
        Type arrayOfIRCTCScheduleDataType = (new TypeToken<ArrayList<IRCTCTrainScheduleData>>(){}).getType();
        if (!json.isEmpty()){
            arraySchedules = new Gson().fromJson(json, arrayOfIRCTCScheduleDataType);
        }
        String dataToParse = "";
        if (intent.hasExtra("params")){
            dataToParse = intent.getStringExtra("params");
        }

        Type trainDetailsType = (new TypeToken< HashMap<String, String>>(){}).getType();
        Map<String, String> trainDetailMap = new HashMap< String, String>();

        if (!dataToParse.isEmpty()){
            trainDetailMap = new Gson().fromJson(dataToParse, trainDetailsType);
        }

        // A key is copied only if it is present and non-null, so a JSON null never replaces the ""
        // default.
        if (trainDetailMap.containsKey("daysOfRunning") && trainDetailMap.get("daysOfRunning")!=null){
            daysRunning = trainDetailMap.get("daysOfRunning");
        }
        if (trainDetailMap.containsKey("title") && trainDetailMap.get("title")!=null){
            titleStr = trainDetailMap.get("title");
        }
        if (trainDetailMap.containsKey("catering") && trainDetailMap.get("catering")!=null){
            catering = trainDetailMap.get("catering");
        }
        if (trainDetailMap.containsKey("coachPosition") && trainDetailMap.get("coachPosition")!=null){
            coachPosition = trainDetailMap.get("coachPosition");
        }
    }

    /**
     * The null check guards refresh responses; parseIntent alone never leaves catering null.
     */
    private void populatePantryCatering(){
        TextView textViewPantryCatering = (TextView)findViewById(R.id.txtview_catering);
        if (catering!=null){
            // Runs once, so each run of two spaces becomes one: four spaces become two, not one.
            catering = catering.replace("  "," ");
            textViewPantryCatering.setText(catering);
        }
    }

    private void initUIComponents(){
        TextView txtviewCoachPosition = (TextView)findViewById(R.id.txtview_coach);
        txtviewCoachPosition.setText(coachPosition);

        TextView txtviewTitie = (TextView)findViewById(R.id.txtview_titlelabel);
        txtviewTitie.setText(titleStr);

        TextView txtviewDaysRunning= (TextView)findViewById(R.id.txtview_daysrunning);
        txtviewDaysRunning.setText(daysRunning);
    }

    /**
     * The train number is the title text before the first dash, trimmed: "12345 - Some Express"
     * gives "12345". If there is no dash (-1) or the dash is the first character, the whole title
     * is used.
     */
    public void onClickRefreshData(View view){
        showProgress();
        int dashIndex = 0;
        if (titleStr!=null){
            dashIndex = titleStr.indexOf("-");
        }
        String trainNo = titleStr;
        if (dashIndex > 0){
            trainNo = titleStr.substring(0,dashIndex).trim();
        }
        // The title is captured at click time, so the response saves and shows the title under
        // which the request was made.
        final String title = titleStr;

        IRCTCMelveDorManager.getInstance().getScheduleForTrain(IRCTCTrainScheduleResultsActivity.this, trainNo, new IRCTCHttpResponseListener() {
            @Override
            public void successResponse(String responseString) {
                hideProgress();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString);
                    // A response without "daysRunning" is never read as a schedule; it goes to the
                    // error branch below.
                    if (jsonObject.has("daysRunning")){
                        HashMap<String,String> params =  new HashMap<String,String>();
                        String daysOfRunning = "";
                        if (jsonObject.has("daysRunning")){
                            daysOfRunning = jsonObject.getString("daysRunning");
                        }
                        String catering = "";
                        if (jsonObject.has("catering")){
                            catering = jsonObject.getString("catering");
                        }
                        String coachPosition = "";
                        if (jsonObject.has("coachPosition")){
                            coachPosition = jsonObject.getString("coachPosition");
                        }
                        // These keys are the same ones parseIntent reads from the "params" extra.
                        params.put("daysOfRunning",daysOfRunning);
                        params.put("title",title);
                        params.put("catering",catering);
                        params.put("coachPosition",coachPosition);
                        Log.e("coachPosition", coachPosition);
                        JSONArray scheduleArray = jsonObject.optJSONArray("scheduleData");
                        // The schedule is saved and the screen is changed only when the array has
                        // at least one entry; an empty or absent array falls through to the error
                        // checks.
                        if(scheduleArray!=null && scheduleArray.length() > 0){
                            String scheduleDataStr = scheduleArray.toString();
                            Helpers.setSavedTrainSchedules(title,scheduleDataStr,params);
                            // Clearing first means that if the string were empty, the screen would
                            // show no rows rather than stale ones.
                            arraySchedules.clear();
                            Type arrayOfIRCTCScheduleDataType = (new TypeToken<ArrayList<IRCTCTrainScheduleData>>(){}).getType();
                            if (!scheduleDataStr.isEmpty()){
                                arraySchedules = new Gson().fromJson(scheduleDataStr, arrayOfIRCTCScheduleDataType);
                            }

                            // The display list is rebuilt before a new adapter is made, because
                            // the adapter copies the list when it is built.
                            addNativeAddItems(arraySchedules);
                            setAdapter();

                            daysRunning = params.get("daysOfRunning");
                            IRCTCTrainScheduleResultsActivity.this.titleStr = params.get("title");
                            IRCTCTrainScheduleResultsActivity.this.catering = params.get("catering");
                            IRCTCTrainScheduleResultsActivity.this.coachPosition = params.get("coachPosition");
                            // The header fields are set from params before the views are redrawn,
                            // so the views show the response values and not the ones from the
                            // intent.
                            initUIComponents();
                            populatePantryCatering();
                        }else if(jsonObject.has("error")){
                            Helpers.showServerErrorAlertWithMessage(IRCTCTrainScheduleResultsActivity.this, jsonObject.getString("error"));
                        }else{
                            showServerError();
                        }
                    }else{
                        if(jsonObject.has("error")){
                            Helpers.showServerErrorAlertWithMessage(IRCTCTrainScheduleResultsActivity.this, jsonObject.getString("error"));
                        }else{
                            showServerError();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Helpers.showServerErrorAlertWithMessage(IRCTCTrainScheduleResultsActivity.this, "The data parsing from server failed.");
                }
            }

            @Override
            public void failedResponse() {
                hideProgress();
                showServerError();
            }

            @Override
            public void failedResponse(String errorMessage) {
                hideProgress();
                Helpers.showErrorAlertWithMessage(IRCTCTrainScheduleResultsActivity.this, errorMessage);
            }
        });
    }

    /**
     * The flag is cleared before opening the map, so a later ad close does not open the map a
     * second time.
     */
    public void interstitialAdClosed(){
        if (routeMapPending){
            routeMapPending = false;
            showRouteMap();
        }
    }

    /**
     * The current arraySchedules, refreshed or not, is sent to the map as JSON under the
     * "schedules" extra.
     */
    private void showRouteMap(){
        Intent intent = new Intent(this,IRCTCMapActivity.class);
        Type listType = new TypeToken<ArrayList<IRCTCTrainScheduleData>>() {}.getType();
        String schedulesJson = new Gson().toJson(arraySchedules, listType);
        intent.putExtra("schedules",schedulesJson);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * When an interstitial can be shown, the map opens from the ad-closed callback; otherwise it
     * opens at once.
     */
    public void onClickRouteMap(View view) {
        if (AdsUtil.canShowInterstitial(this)){
            routeMapPending = true;
            AdsUtil.showAds();
        }else{
            showRouteMap();
        }
    }

    @Override
    public void onAdLoaded(int position) {

    }

    /**
     * Turns native ads off for the whole list, then rebuilds the items without "" markers and
     * makes a new adapter. Without the rebuild, the marker strings would sit at positions the
     * adapter now treats as schedule rows.
     */
    @Override
    public void onAdFailedToLoad(int position) {
        nativeAdsEnabled = false;
        addNativeAddItems(arraySchedules);
        setAdapter();
    }

    /**
     * The parameter hides the field of the same name; every call passes that field. A null list
     * leaves displayItems as it was.
     */
    private ArrayList<Object> addNativeAddItems(ArrayList<IRCTCTrainScheduleData> arraySchedules){
        if(arraySchedules==null){
            return displayItems;
        }
        displayItems.clear();
        displayItems.addAll(arraySchedules);
        // An empty string marks a native ad slot every ITEMS_PER_AD rows
        if (nativeAdsEnabled && !displayItems.isEmpty()){
            // The size grows with each insert, and <= lets a marker land at the very end. With 25
            // schedules: a marker goes in at 0 (size 26), at 10 (27) and at 20 (28), and 30 > 28
            // stops the loop. With 9 schedules the second marker lands at index 10, the last slot.
            for (int i = 0 ; i <= displayItems.size(); i += ITEMS_PER_AD) {
                displayItems.add(i, "");
            }
        }
        return displayItems;
    }

    /**
     * A new adapter is made on every rebuild, because the adapter copies the items only in its
     * constructor.
     */
    private void setAdapter(){
        adapter = new IRCTCScheduleCellAdaper(this,R.layout.layout_train_schedule_cell,displayItems);
        listview.setAdapter(adapter);
    }

    private void showServerError() {
        Helpers.showServerNotRespondingAlert(this);
        // The error event is tagged with this class name and the current title.
        sendServerErrorEvent(IRCTCTrainScheduleResultsActivity.class.getSimpleName(),"TRAIN:"+titleStr);
    }

    @Override
    public void onAdFailedToLoad() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ads when the activity is destroyed, so ad cells do not outlive it.
        AdsUtil.removeNativeAds();
    }

    @Override
    public void onAdClosed() {
        interstitialAdClosed();
    }

    /**
     * Renders displayItems, with ad cells at every position that is a multiple of ITEMS_PER_AD
     * while native ads are on, and schedule cells everywhere else.
     */
    public class IRCTCScheduleCellAdaper extends ArrayAdapter<Object> {
        private static final int VIEW_TYPE_ADS = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private Context mContext;
        /**
         * A private copy of the list given at construction; getCount and getView use it, so later
         * changes to displayItems show only after a new adapter is made.
         */
        private ArrayList<Object> arraysData = new ArrayList<Object>();

        public IRCTCScheduleCellAdaper(Context context,int textViewResourceId , ArrayList<Object> arrayData) {
            super(context, textViewResourceId, arrayData);
            this.mContext = context;
            for (int i=0;i<arrayData.size();i++){
                arraysData.add(arrayData.get(i));
            }
        }

        @Override
        public int getCount() {
            return arraysData.size();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types with ads on and one with ads off; with ads off, getItemViewType
            // returns VIEW_TYPE_ITEM (1).
            return nativeAdsEnabled ? 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The test position==0 is already covered, since 0 % ITEMS_PER_AD is 0. Position 20 is
            // an ad and 21 is an item, which matches where addNativeAddItems puts its markers.
            return (nativeAdsEnabled && (position==0 || (position % ITEMS_PER_AD)==0)) ? VIEW_TYPE_ADS : VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            int type = getItemViewType(position);
            switch (type){
                case VIEW_TYPE_ADS:
                    // An ad row reuses convertView and its NativeAdsViewHolder from the view tag.
                    // Each holder reports ad load results back to the activity, which drives
                    // onAdFailedToLoad.
                    FrameLayout layout = (FrameLayout)convertView;
                    NativeAdsViewHolder holder;
                    if (layout==null) {
                        layout = (FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.layout_nativead_item, parent, false);
                        holder = new NativeAdsViewHolder();
                        holder.setAdsListener(IRCTCTrainScheduleResultsActivity.this);
                        layout.setTag(holder);
                    } else {
                        holder = (NativeAdsViewHolder)layout.getTag();
                    }
                    view = layout;
                    // init and load run on every bind, so a recycled holder is pointed at the
                    // position it is now showing.
                    holder.init(layout,position,mContext);
                    holder.load(position);
                    break;
                case VIEW_TYPE_ITEM:
                    // Schedule cells are inflated fresh on each call, and convertView is not
                    // reused.
                    view = LayoutInflater.from(mContext).inflate(R.layout.layout_train_schedule_cell, null);
                    TextView txtviewStationName = (TextView)view.findViewById(R.id.textview_stationname);
                    TextView txtviewArrivalTime = (TextView)view.findViewById(R.id.txtview_arrival_time);
                    TextView txtviewDepatureTime = (TextView)view.findViewById(R.id.txtview_departure_time);
                    TextView txtviewDistance = (TextView)view.findViewById(R.id.txtview_distance);
                    TextView txtviewDays = (TextView)view.findViewById(R.id.txtview_day);
                    TextView txtviewAvgDelay = (TextView)view.findViewById(R.id.txtview_avg_delay);
                    TextView txtviewPlatForm = (TextView)view.findViewById(R.id.txtview_platform);
                    if (arraysData.size() > position){
                        IRCTCTrainScheduleData trainScheduleData = (IRCTCTrainScheduleData)arraysData.get(position);
                        if (trainScheduleData!=null){
                            txtviewStationName.setText(trainScheduleData.getStationName());
                            // The text "Destn" in the departure field, in any case, is drawn in
                            // red; "Source" in the arrival field is drawn in green.
                            if (trainScheduleData.getDepartureTime() != null && trainScheduleData.getDepartureTime().equalsIgnoreCase("Destn")){
                                txtviewDepatureTime.setTextColor(Default.RED_IRCTC);
                            }else {
                                txtviewDepatureTime.setTextColor(Color.BLACK);
                            }
                            txtviewDepatureTime.setText(trainScheduleData.getDepartureTime());
                            if (trainScheduleData.getArrivalTime() != null && trainScheduleData.getArrivalTime().equalsIgnoreCase("Source")){
                                txtviewArrivalTime.setTextColor(Default.GREEN_IRCTC);
                            }else{
                                txtviewArrivalTime.setTextColor(Color.BLACK);
                            }
                            txtviewArrivalTime.setText(trainScheduleData.getArrivalTime());
                            txtviewDistance.setText(trainScheduleData.getDistance());
                            txtviewDays.setText(String.valueOf(trainScheduleData.getDay()));
                            String avgDelay = trainScheduleData.getAvgDelay();
                            // A delay containing "-" or "+0" is green, so "-5" and "+0" are green.
                            // Other text with "+", such as "+15", is red, and anything else is
                            // black.
                            if(avgDelay.contains("-") || avgDelay.contains("+0")){
                                txtviewAvgDelay.setTextColor(Default.GREEN_IRCTC);
                            }else if (avgDelay.contains("+")){
                                txtviewAvgDelay.setTextColor(Default.RED_IRCTC);
                            }else {
                                txtviewAvgDelay.setTextColor(Color.BLACK);
                            }
                            txtviewAvgDelay.setText(avgDelay);
                            txtviewPlatForm.setText(trainScheduleData.getPlatform());
                        }
                    }
                    break;
            }
            return view;
        }
    }
}
