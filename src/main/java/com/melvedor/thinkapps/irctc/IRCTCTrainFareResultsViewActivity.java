/*
 * Lists train fares passed in as a JSON string, under a header of train name, route and class.
 * While ads are enabled, "" placeholder rows for native ads are mixed into the list. onCreate
 * reads the shared adsEnabled flag, parseIntent decodes the extras into fields, addNativeAddItems
 * builds displayItems, and setAdapter binds an IRCTCFareCellAdapter over it. The fares can also be
 * shared as plain text through a chooser. If an ad fails, ads are turned off and the list is
 * rebuilt and rebound with fare rows only.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Context;
import android.content.Intent;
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
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainLiveData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IRCTCTrainFareResultsViewActivity extends IRCTCBaseActivity implements NativeAdsListener {

    /**
     * Shared with the inner adapter's view-type logic. It is set in onCreate before the list is
     * built and cleared by onAdFailedToLoad.
     */
    protected boolean adsEnabled = true;

    ArrayList<Object> displayItems = new ArrayList<>();
    /**
     * Placeholders go in at indices 0, 10, 20 and so on, matching what getItemViewType reports as
     * ads.
     */
    private static final int ITEMS_PER_AD = 10;

    private ListView listview;
    private String mTrainName =  "";
    private String mFromToString =  "";
    private String mClassName = "";
    /**
     * Stays the empty list unless the intent carries non-empty fare JSON.
     */
    private ArrayList<IRCTCTrainLiveData> mFareDatas = new ArrayList<IRCTCTrainLiveData>();
    private IRCTCFareCellAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctctrain_fare_results_view);
        TextView textview_train_name = (TextView) findViewById(R.id.txtview_trainname);
        TextView textview_from_to_station = (TextView) findViewById(R.id.txtview_fromtostation);
        TextView textview_classlabel = (TextView) findViewById(R.id.txtview_classlabel);


        listview = (ListView) findViewById(R.id.listview_farecell);

        // Has to come before addNativeAddItems, which reads it.
        adsEnabled = isNativeAdsEnabled();

        Intent intent = getIntent();
        // Fills the fields before the header texts are set from them.
        parseIntent(intent);

        textview_train_name.setText(mTrainName);
        textview_from_to_station.setText(mFromToString);
        textview_classlabel.setText(mClassName);

        addNativeAddItems(mFareDatas);

        setAdapter();
        setupActivity(this);
    }

    private  void parseIntent(Intent intent){
        String faredataString = "";
        if (intent.hasExtra("fare_data")) {
            faredataString = intent.getStringExtra("fare_data");
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // IRCTCTrainLiveData objects instead of plain maps.
        Type listType = new TypeToken<ArrayList<IRCTCTrainLiveData>>() {
        }.getType();
        // A missing or empty "fare_data" extra keeps the empty fare list, which then gets no ad
        // row either.
        if(faredataString != null && !faredataString.isEmpty()) {
            mFareDatas = new Gson().fromJson(faredataString, listType);
        }

        // Each header field falls back to "" when its extra is absent.
        mTrainName = (intent.hasExtra("train_name")) ? intent.getStringExtra("train_name") : "" ;
        mFromToString = (intent.hasExtra("station_string")) ? intent.getStringExtra("station_string") : "" ;
        mClassName = (intent.hasExtra("class")) ? intent.getStringExtra("class") : "" ;
    }

    private void goBackHome(){
        // Starts the home screen as a new activity and then finishes this one, unlike the back
        // key, which only pops this screen.
        Intent intent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickgoHome(View view){
        goBackHome();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Writes two lines per fare plus two blank lines. A fare named "Base" with value "500" in
     * class "3A" gives "Fare/Changes  Base" and then "3A  500". The result is empty for an empty
     * list.
     */
    private String faresAsText() {
        StringBuilder infoString = new StringBuilder();
        for (int i = 0; i < mFareDatas.size(); i ++) {
            IRCTCTrainLiveData fare = mFareDatas.get(i);
            infoString.append(String.format("Fare/Changes  %s", fare.getName()) ).append("\n");
            infoString.append(String.format("%s  %s", mClassName, fare.getValue())).append("\n");
            infoString.append("\n\n");
        }

        return infoString.toString();

    }

    public void onClickShare(View view){
        String shareInfo = faresAsText();
        // Store listing address built from this app's package name, placed above the fare text.
        String linkInfo = "https://play.google.com/store/apps/details?id=" + getPackageName();
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        final String subject = String.format("Fare for %s from %s for %s", mTrainName, mFromToString, mClassName);
        StringBuilder sb = new StringBuilder();
        sb.append("Checkout the awesome Indian Railway PNR & IRCTC info app on the Android !").append("\n");
        sb.append(linkInfo).append("\n\n");
        sb.append(shareInfo);

        intent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.setType("text/plain");

        // Sends the text as plain text through a system chooser. The subject carries train, route
        // and class, and shareRequestCode is inherited from the base activity.
        startActivityForResult(Intent.createChooser(intent, "Share Info using..."), shareRequestCode);
    }

    /**
     * Rebuilds displayItems from the fares and, with ads on and at least one fare, inserts "" at
     * every tenth index while re-reading the growing size. For 25 fares it inserts at 0 (size 26),
     * 10 (27) and 20 (28), then stops at 30. With 9 fares the second insert lands at the end,
     * adding a trailing ad row. A null list leaves displayItems unchanged.
     */
    private ArrayList<Object> addNativeAddItems(ArrayList<IRCTCTrainLiveData> lists){
        if(lists != null){
            displayItems.clear();
            displayItems.addAll(lists);

            if(adsEnabled && !displayItems.isEmpty()) {
                for (int index = 0; index <= displayItems.size(); index += ITEMS_PER_AD) {
                    displayItems.add(index, "");
                }
            }
        }

        return displayItems;
    }

    private void setAdapter(){
        // A new adapter is needed each time, because the adapter works from its own copy of
        // displayItems.
        adapter = new IRCTCFareCellAdapter(this, R.layout.layout_train_fare_cell, displayItems);
        listview.setAdapter(adapter);
    }


    /////// IRCTCFareCellAdapter Class
    public class IRCTCFareCellAdapter extends ArrayAdapter<Object> {

        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_ADS = 0;
        private Context mContext = null;
        /**
         * Snapshot of the rows taken at construction; getCount and getView read only this.
         */
        private ArrayList<Object> fareArrays = new ArrayList<Object>();

        public IRCTCFareCellAdapter(Context context, int resource, ArrayList<Object> lists) {
            super(context, resource, lists);
            mContext = context;

            fareArrays.addAll(lists);
        }

        @Override
        public int getCount() {
            return fareArrays.size();
        }

        @Override
        public int getViewTypeCount() {
            return (adsEnabled) ? 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Reports ads at exactly the indices where addNativeAddItems put placeholders. This
            // keeps the cast in the item branch from ever meeting a "" placeholder.
            return (adsEnabled && (position == 0 || position % ITEMS_PER_AD == 0)) ?
                    VIEW_TYPE_ADS : VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);
            View view;

            switch (viewType) {
                case VIEW_TYPE_ADS: {
                    FrameLayout nativeadview;
                    NativeAdsViewHolder viewHolder;

                    // A recycled ad frame carries its holder in the tag. A new frame gets a holder
                    // that reports back to this activity.
                    if (convertView == null) {
                        nativeadview = (FrameLayout) LayoutInflater
                                .from(mContext).inflate(R.layout.layout_nativead_item, parent, false);

                        viewHolder = new NativeAdsViewHolder();
                        viewHolder.setAdsListener(IRCTCTrainFareResultsViewActivity.this);
                        nativeadview.setTag(viewHolder);
                    } else {
                        nativeadview = (FrameLayout) convertView;
                        viewHolder = (NativeAdsViewHolder) nativeadview.getTag();
                    }
                    // Binds the holder to the current position on every call, whether the frame is
                    // recycled or not.
                    viewHolder.init(nativeadview,position, mContext);
                    viewHolder.load(position);
                    view = nativeadview;
                }
                break;
                case VIEW_TYPE_ITEM:
                default: {
                    // Fare rows are inflated anew each time, without reusing convertView.
                    view = LayoutInflater.from(mContext).inflate(R.layout.layout_train_fare_cell, null);
                    IRCTCTrainLiveData fare = (IRCTCTrainLiveData) fareArrays.get(position);
                    ((TextView) view.findViewById(R.id.txtview_name)).setText(fare.getName());
                    ((TextView) view.findViewById(R.id.txtview_value)).setText(fare.getValue());
                }
                break;
            }
            return view;
        }
    }////// IRCTCFareCellAdapter

    /// Native Ad callbacks

    @Override
    public void onAdLoaded(int position) {
    }

    @Override
    public void onAdFailedToLoad(int position) {
        // The flag is cleared before the rebuild so no placeholders go in, and the new adapter
        // then treats every row as a fare.
        adsEnabled = false;
        addNativeAddItems(mFareDatas);
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands native ad cleanup to AdsUtil when the screen is destroyed.
        AdsUtil.removeNativeAds();
    }
}
