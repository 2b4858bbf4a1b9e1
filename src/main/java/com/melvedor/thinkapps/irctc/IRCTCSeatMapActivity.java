/*
 * Shows a list of ten fixed railway seat classes. Each class is stored as a comma-separated
 * "title, code, drawable name" string. While ads are enabled, empty-string placeholder rows for
 * native ads are mixed into the list. onCreate fills seatsArray, addNativeAddItems copies it into
 * displayItems with the placeholders, and setAdapter binds a fresh SeatMapAdapter whose view types
 * follow the shared adsEnabled flag. Tapping a class opens IRCTCSeatMapResultActivity with its
 * title and drawable name after a short delay. If an ad fails to load, ads are switched off and
 * the list is rebuilt and rebound without placeholders.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;

import java.util.ArrayList;

public class IRCTCSeatMapActivity extends IRCTCBaseActivity implements NativeAdsListener {

    /**
     * Read by both the list builder and the inner adapter's view-type logic. It starts true, is
     * replaced in onCreate, and is cleared for good by onAdFailedToLoad.
     */
    protected boolean adsEnabled = true;

    /**
     * Rows handed to the adapter: the seat strings plus "" placeholders at ad positions.
     * addNativeAddItems rebuilds it in place.
     */
    ArrayList<Object> displayItems = new ArrayList<>();
    private ArrayList<String> seatsArray = new ArrayList<>();
    /**
     * Spacing of ad rows: placeholders go in at indices 0, 10, 20 and so on, and getItemViewType
     * treats the same indices as ads.
     */
    private static final int ITEMS_PER_AD = 10;

    private ListView listview;
    private SeatMapAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctcseat_map);

        // Must be set before addNativeAddItems runs, because it decides whether placeholders are
        // inserted.
        adsEnabled = isNativeAdsEnabled();

        // getView splits each entry on commas: the first part is the shown title, the second the
        // header code, and the third the drawable name passed to the result screen.
        seatsArray.add("Sleeper, SL, sl_sleeper");
        seatsArray.add("Garib Rath, GB, garib_rath");
        seatsArray.add("3 Tier Sleeper, 3A, three_a_3_tier");
        seatsArray.add("2 Tier Sleeper, 2A, two_a_2_tier");
        seatsArray.add("1 Tier Sleeper, 1A, first_a_1_tier");
        seatsArray.add("CC - Shatabdi, CC, cc_shatabdi");
        seatsArray.add("EC - Shatabdi, EC, ec_shatabdi");
        seatsArray.add("Second Sitting, 2S, two_s");
        seatsArray.add("First Class, FC, fc_first_class");
        seatsArray.add("Double Decker, DD, double_decker");


        listview = (ListView) findViewById(R.id.listview_seatmap);

        addNativeAddItems(seatsArray);

        // Builds the adapter only after displayItems is filled, because the adapter copies the
        // list when it is constructed.
        setAdapter();
        setupActivity(this);
    }

    public void onClickgoHome(View view){
        finish();
        // Plays the left_in/right_out pair on leaving, the reverse of the pair used in
        // gotoSeatMapResultView.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void gotoSeatMapResultView(String title, String imageName){
        // "title" and "image_name" are the extra keys that IRCTCSeatMapResultActivity reads.
        Intent intent = new Intent(this, IRCTCSeatMapResultActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("image_name", imageName );
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Rebuilds displayItems from lists and, while ads are enabled and the list is non-empty,
     * inserts a "" placeholder at every tenth index. The loop re-reads the growing size. With the
     * ten seat classes it inserts at 0 (size 11), then at 10 (size 12), then stops at 20, which
     * leaves the tenth class at index 11. A null list leaves displayItems unchanged.
     */
    private ArrayList<Object> addNativeAddItems(ArrayList<String> lists){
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

    /**
     * Always creates a new adapter instead of notifying the old one, because the adapter works
     * from its own copy of displayItems.
     */
    private void setAdapter(){
        adapter = new SeatMapAdapter(this, R.layout.layout_seatmap_cell, displayItems);
        listview.setAdapter(adapter);
    }


    /////// SeatMapAdapter Class
    public class SeatMapAdapter extends ArrayAdapter<Object> {

        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_ADS = 0;
        private Context mContext = null;
        /**
         * Copy of the rows taken in the constructor. getCount and getView read only this copy, so
         * later edits to displayItems show up only through a new adapter.
         */
        private ArrayList<Object> arrayItems = new ArrayList<>();

        public SeatMapAdapter(Context context, int resource, ArrayList<Object> lists) {
            super(context, resource, lists);
            this.mContext = context;
            arrayItems.addAll(lists);
        }

        @Override
        public int getCount() {
            return arrayItems.size();
        }

        @Override
        public int getViewTypeCount() {
            return (adsEnabled) ? 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Marks the same indices that addNativeAddItems fills with placeholders, for example
            // positions 0 and 10 for the seat list. When ads are off, every row is an item.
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

                    // A recycled ad frame brings its holder back from the tag. A fresh frame gets
                    // a new holder that reports ad results back to this activity.
                    if (convertView == null) {
                        nativeadview = (FrameLayout) LayoutInflater
                                .from(mContext).inflate(R.layout.layout_nativead_item, parent, false);

                        viewHolder = new NativeAdsViewHolder();
                        viewHolder.setAdsListener(IRCTCSeatMapActivity.this);
                        nativeadview.setTag(viewHolder);
                    } else {
                        nativeadview = (FrameLayout) convertView;
                        viewHolder = (NativeAdsViewHolder) nativeadview.getTag();
                    }
                    // Init and load run on every bind, so a recycled frame is tied to the current
                    // position.
                    viewHolder.init(nativeadview,position, mContext);
                    viewHolder.load(position);
                    view = nativeadview;
                }
                  break;
                case VIEW_TYPE_ITEM:
                default: {
                        // Item rows are inflated fresh each time; convertView is not reused here.
                        view = LayoutInflater.from(mContext).inflate(R.layout.layout_seatmap_cell, null);
                        // Splits, for example, "3 Tier Sleeper, 3A, three_a_3_tier" into three
                        // parts, trimmed to "3 Tier Sleeper", "3A" and "three_a_3_tier". A string
                        // without exactly three parts shows no text and does nothing when tapped.
                        final String[] parts = ((String) arrayItems.get(position)).split(",");
                        if(parts.length == 3) {
                            ((TextView) view.findViewById(R.id.item_title)).setText(parts[0].trim());
                            ((TextView) view.findViewById(R.id.item_header)).setText(parts[1].trim());
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(parts.length == 3) {
                                    // The Handler is created on the UI thread during the click, so
                                    // its callback runs there after the 300 ms delay and opens the
                                    // result screen with the title and drawable name. The message
                                    // code is not read.
                                    Handler handler = new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message message) {
                                            gotoSeatMapResultView(parts[0].trim(), parts[2].trim());
                                            return false;
                                        }
                                    });
                                    handler.sendEmptyMessageDelayed(12, 300);
                                }
                            }
                        });
                }
                  break;
            }
            return view;
        }
    }///// Seatmap Adapter


    /// Native Ad callbacks

    @Override
    public void onAdLoaded(int position) {
    }

    @Override
    public void onAdFailedToLoad(int position) {
        // Clears the flag first so the rebuild inserts no placeholders and the adapter treats
        // every row as an item, then binds a new adapter over the plain seat list.
        adsEnabled = false;
        addNativeAddItems(seatsArray);
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands native ad cleanup to AdsUtil when the screen is destroyed.
        AdsUtil.removeNativeAds();
    }
}
