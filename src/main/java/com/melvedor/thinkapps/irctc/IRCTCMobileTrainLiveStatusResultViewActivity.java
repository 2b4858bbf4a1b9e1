/*
 * Shows the live running status of one train as a list of label/value rows, built from a JSON
 * object of string pairs passed in the starting intent, and lets the user refresh it. onCreate
 * parses the intent into maps and keys, inserts native-ad placeholder rows into listItems, then
 * binds the adapter. The adapter reads labels from its own copy of that list and looks each label
 * up in maps when drawing. A refresh replaces maps and redraws without changing the labels, while
 * a failed ad load rebuilds the list and adapter with no ad rows.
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
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCFoodOrderManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCMobileLiveTrainStatusManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class IRCTCMobileTrainLiveStatusResultViewActivity extends IRCTCBaseActivity implements NativeAdsListener {

    /**
     * Spacing between ad rows: positions 0, 10, 20 and so on hold ads, and both addNativeAddItems
     * and getItemViewType rely on this same value.
     */
    private static final int ITEMS_PER_AD = 10;

    protected boolean adsEnabled = true;
    /**
     * Backing list handed to the adapter: the row labels from keys, plus an empty-string
     * placeholder wherever an ad row goes.
     */
    ArrayList<Object> listItems = new ArrayList<>();

    private String trainNumber;
    private String station;
    private String date;
    private String title="";
    private String lastUpdate="";

    private ListView listview;
    /**
     * Row labels in display order; each is also the key used to look its value up in maps, so the
     * text must match the JSON field names exactly.
     */
    private ArrayList<Object> keys = new ArrayList<>();
    private MobileTrainLiveAdapter adapter;
    /**
     * Status fields from the latest JSON, replaced wholesale by each successful refresh and read
     * by the adapter on every getView call.
     */
    private HashMap<String,String> maps = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctcmobile_train_live_status_result_view);

        // Must be read before addNativeAddItems runs, since that decides whether placeholder rows
        // are inserted.
        adsEnabled = isNativeAdsEnabled();

        // Runs after setContentView because parsing also writes the title and last-location
        // TextViews.
        parseIntent();
        listview = (ListView) findViewById(R.id.listview_trainlivestatus);

        addNativeAddItems(keys);

        setAdapter();

        showSuccessAlert();

        setupScreen(this);
    }

    public void onClickgoHome(View view){
        Intent homeIntent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(homeIntent);
        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void parseIntent(){
        Intent intent = getIntent();

        // A missing extra becomes an empty string, so later isEmpty checks and concatenations
        // never see null.
        String data = (intent.hasExtra("data")) ? intent.getStringExtra("data") : "";
        trainNumber = (intent.hasExtra("train_number")) ? intent.getStringExtra("train_number") : "";
        station = (intent.hasExtra("station")) ? intent.getStringExtra("station") : "";
        date = (intent.hasExtra("date")) ? intent.getStringExtra("date") : "";

        // Without data, keys stays empty, so the list has no rows and no ad placeholders are
        // added.
        if(!data.isEmpty()){
            Gson gson = new Gson();
            Type stringStringMap = new TypeToken<HashMap<String, String>>(){}.getType();
            maps = gson.fromJson(data, stringStringMap);

            parseMapData();

            keys.add("Train Name");
            keys.add("Journey Station");
            keys.add("Journey Date");

            keys.add("Scheduled Arrival");
            keys.add("Actual Arrival");
            keys.add("Delay Arrival");

            keys.add("Scheduled Departure");
            keys.add("Actual Departure");
            keys.add("Delay Departure");
        }
    }

    private void parseMapData(){
        // Either key may be absent from the JSON, in which case get returns null and that null
        // goes to the TextView and later to the success dialog.
        title = maps.get("title");
        lastUpdate = maps.get("Last Location");

        TextView titleTextView = (TextView) findViewById(R.id.txtview_titlelabel);
        titleTextView.setText(title);

        TextView lastUpdateTextView = (TextView) findViewById(R.id.txtview_latestupdatelabel);
        lastUpdateTextView.setText(lastUpdate);
    }

    public void onClickOrderFood(View view){
        String urlString = IRCTCFoodOrderManager.foodOrderURIForTrain(trainNumber);

        Intent nextIntent = new Intent(this,IRCTCNotifDetailViewActivity.class);
        nextIntent.putExtra("url", urlString);
        nextIntent.putExtra("title", "ORDER FOOD");
        startActivity(nextIntent);

        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void onClickRefreshStatus(View view){

        showProgress();

        IRCTCMobileLiveTrainStatusManager manager = IRCTCMobileLiveTrainStatusManager.getInstance();
        Context context = getApplicationContext();

        // The saved train number, station and date are reused, so the refresh asks for the same
        // journey.
        manager.liveTrainTrainStatusForTrain(context, trainNumber, station, date, new IRCTCHttpResponseListener() {
            @Override
            public void successResponse(String data) {
                hideProgress();
                // An empty response leaves the previous values on screen; only the progress
                // indicator is removed.
                if(data == null || data.isEmpty())
                    return;

                Gson gson = new Gson();
                Type stringStringMap = new TypeToken<HashMap<String, String>>(){}.getType();
                maps = gson.fromJson(data, stringStringMap);

                parseMapData();

                // Only values change: the adapter keeps its own copy of the labels, so redrawing
                // repeats the maps lookups against the new data.
                adapter.notifyDataSetChanged();

                showSuccessAlert();
            }

            @Override
            public void failedResponse(String message) {
                hideProgress();
                Helpers.showInfoAlertWithMessage(IRCTCMobileTrainLiveStatusResultViewActivity.this, message);
            }

            @Override
            public void failedResponse() {
                hideProgress();
                showServerError();
            }
        });
    }

    private void showSuccessAlert(){
        Helpers.showSuccessAlertWithMessage(this, "Last Location", lastUpdate, new IRCTCDialogResponse() {
            @Override
            public void okResponse() {
                if(AdsUtil.canShowInterstitial(IRCTCMobileTrainLiveStatusResultViewActivity.this)){
                    AdsUtil.showAds();
                }
            }
        });
    }

    // Copies the keys and inserts an empty placeholder row for a native ad every ITEMS_PER_AD rows
    private ArrayList<Object> addNativeAddItems(ArrayList<Object> items){

        // A null argument leaves listItems untouched; otherwise the list is rebuilt from scratch,
        // so calling this again after ads are disabled drops the old placeholders.
        if(items != null) {

            listItems.clear();
            listItems.addAll(items);

            if (adsEnabled && !listItems.isEmpty()) {
                // The bound is re-read after each insert. With nine keys: insert at 0 (size 10),
                // then 10 <= 10 so insert at 10 (size 11), then 20 > 11 stops, giving ads at 0 and
                // 10 around the nine labels.
                for (int i = 0; i <= listItems.size(); i += ITEMS_PER_AD) {
                    listItems.add(i, "");
                }
            }
        }

        return listItems;
    }

    private void setAdapter(){
        // A new adapter is built each time the ad setting changes, because the ListView takes the
        // view type count when an adapter is attached.
        adapter = new MobileTrainLiveAdapter(this, R.layout.layout_mobile_live_train_status_cell, listItems);
        listview.setAdapter(adapter);
    }

    public class MobileTrainLiveAdapter extends ArrayAdapter<Object> {

        private static final int VIEW_TYPE_ADS = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        private Context mContext;
        /**
         * Snapshot of the list at construction; later edits to listItems are not seen until a new
         * adapter is built.
         */
        private ArrayList<Object> arrayKeys = new ArrayList<>();

        public MobileTrainLiveAdapter(Context context, int resource, ArrayList<Object> objects) {
            super(context, resource, objects);
            mContext = context;
            arrayKeys.addAll(objects);
        }

        @Override
        public int getCount() {
            return arrayKeys.size();
        }

        @Override
        public int getViewTypeCount() {
            // Two types only while ads are on, so the ListView recycles ad cells and item cells
            // separately.
            return ((adsEnabled) ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Matches the positions that addNativeAddItems filled with placeholders; position 0 is
            // already covered by the modulo test.
            return (adsEnabled && (position == 0 || position % ITEMS_PER_AD == 0)) ? VIEW_TYPE_ADS : VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cellView;

            int viewType = getItemViewType(position);

            switch (viewType) {

                case VIEW_TYPE_ADS:

                    // A recycled view in this branch is an ad layout, because the ListView hands
                    // back only views of the same type.
                    FrameLayout adLayout = (FrameLayout) convertView;
                    NativeAdsViewHolder viewHolder;

                    if (adLayout == null) {

                        adLayout = (FrameLayout) LayoutInflater.from(mContext)
                                .inflate(R.layout.layout_nativead_item, parent, false);

                        viewHolder = new NativeAdsViewHolder();

                        viewHolder.setAdsListener(IRCTCMobileTrainLiveStatusResultViewActivity.this);

                        adLayout.setTag(viewHolder);
                    } else {
                        viewHolder = (NativeAdsViewHolder) adLayout.getTag();
                    }

                    // Rebinding runs on every draw, recycled or not, so the holder tracks the
                    // current position.
                    viewHolder.init(adLayout, position, mContext);
                    viewHolder.load(position);

                    cellView = adLayout;

                    break;
                case VIEW_TYPE_ITEM:
                default:

                    // Only string labels reach this branch, since placeholders sit at ad
                    // positions.
                    String key = (String) arrayKeys.get(position);

                    cellView = LayoutInflater.from(mContext).inflate(R.layout.layout_mobile_live_train_status_cell, null);

                    String value = maps.get(key);

                    // When the actual time is missing or empty, the row is relabelled and shows
                    // the expected time instead; other keys are shown as looked up, possibly null.
                    if(key.equalsIgnoreCase("actual arrival") && (value == null || value.isEmpty())) {
                        value = maps.get("Expected Arrival");
                        key = "Expected Arrival";
                    } else if(key.equalsIgnoreCase("actual departure") && (value == null || value.isEmpty())) {
                        value = maps.get("Expected Departure");
                        key = "Expected Departure";
                    }

                    ((TextView) cellView.findViewById(R.id.tv_key)).setText(key);
                    ((TextView) cellView.findViewById(R.id.tv_value)).setText(value);

                    ((TextView) cellView.findViewById(R.id.tv_value)).setTextColor(Color.parseColor("#444444"));

                    // Values containing "delayed" in any case get one highlight color and an exact
                    // "no delay" gets another; all others keep the default color set above.
                    if(value != null && !value.isEmpty()){
                        if(value.toLowerCase().contains("delayed"))
                            ((TextView) cellView.findViewById(R.id.tv_value)).setTextColor(Color.parseColor("#ff7f00"));
                        else if(value.equalsIgnoreCase("no delay"))
                            ((TextView) cellView.findViewById(R.id.tv_value)).setTextColor(Color.parseColor("#22b14c"));
                    }

                    break;
            }

            return cellView;
        }
    }

    private void showServerError(){
        Helpers.showServerNotRespondingAlert(this);
        sendServerErrorEvent(IRCTCMobileTrainLiveStatusResultViewActivity.class.getSimpleName(), "TRAIN:" + trainNumber);
    }

    @Override
    public void onAdLoaded(int position) {

    }

    @Override
    public void onAdFailedToLoad(int position) {
        // Turning ads off and rebuilding both the list and the adapter removes every placeholder
        // row, not just the one whose ad failed.
        adsEnabled = false;
        addNativeAddItems(keys);
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsUtil.removeNativeAds();
    }
}
