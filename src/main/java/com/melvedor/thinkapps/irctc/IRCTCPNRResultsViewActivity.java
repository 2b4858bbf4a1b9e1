/*
 * Shows the result of a PNR lookup: passenger rows arrive as a JSON string extra and journey
 * details as a string map extra, and both are passed in from the calling screen. onCreate parses
 * both extras, copies the map into string fields, fills the header views, and builds a list that
 * mixes passengers with empty-string placeholders for native ad slots. The inner adapter renders
 * that list. If any ad fails, the list is rebuilt without placeholders and a new adapter is set.
 * Button handlers share the trip, open the food ordering page, show vendor contact text or return
 * home.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCFoodOrderManager;
import com.melvedor.thinkapps.irctc.models.IRCTCPNRData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class IRCTCPNRResultsViewActivity extends IRCTCBaseActivity implements NativeAdsListener {

    private ListView listview;

    /**
     * Read from both the outer class and the adapter; switching it off changes both how the list
     * is built and how positions are typed.
     */
    protected boolean nativeAdsEnabled = true;
    private static final int ITEMS_PER_AD = 6;
    /**
     * Backing list for the adapter: IRCTCPNRData rows, plus empty strings at each ITEMS_PER_AD-th
     * index when ads are on.
     */
    ArrayList<Object> listItems = new ArrayList<>();

    private ArrayList<IRCTCPNRData> pnrDatas = null;
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Defaults to empty strings so the header views show blank text, not "null", when a key is
     * missing from params.
     */
    private String pnr = "", trainName = "", fromToStation = "", boardingPoint = "", reservedUpto = "", travelClass = "", boardingDate = "", chartingStatus = "";
    private String departureTime = "", arrivalTime = "";

    private PnrStatusItemAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctcpnrresults_view);

        nativeAdsEnabled = isNativeAdsEnabled();

        // Order matters: parseIntent fills params and pnrDatas, initParameters reads params, and
        // initUIComponents reads the fields that initParameters set.
        parseIntent();
        initParameters();
        initUIComponents();

        listview = (ListView) findViewById(R.id.listview_pnrstatus);
        TextView pnrLabel = (TextView) findViewById(R.id.textView2);
        pnrLabel.setText(pnr);

        // The remote config flag decides whether the food ordering button row stays visible.
        boolean isFoodOrderEnabled = FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("omitraFoodOrderingEnabled").asBoolean();
        if (!isFoodOrderEnabled) {
            ((LinearLayout) findViewById(R.id.layout_buttons)).setVisibility(View.GONE);
        }

        // The list must be built before setAdapter, because the adapter copies the list when it is
        // constructed.
        addNativeAddItems(pnrDatas);
        setAdapter();
        loadNativeAds(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClickShare(View sender) {
        // Reads the header text back from the views, so the shared text matches what
        // initUIComponents displayed, including the "Class : " prefix.
        String title = String.format("%s\n%s\n%s\n%s\n%s\n%s\n", pnr, ((TextView) findViewById(R.id.txtview_trainnamelabel)).getText(),
                ((TextView) findViewById(R.id.txtview_boardingdatelabel)).getText(), ((TextView) findViewById(R.id.txtview_boardingpoint)).getText(),
                ((TextView) findViewById(R.id.txtview_classlabel)).getText(), ((TextView) findViewById(R.id.txtview_chartingstatus)).getText());

        StringBuilder builder = new StringBuilder();
        builder.append("Status:\n");
        // Adds one line per passenger, with the name and current status separated by two spaces.
        for (IRCTCPNRData data : pnrDatas) {
            builder.append(String.format("%s  %s\n",data.getPassenger(), data.getCurrentStatus()));
        }

        title = String.format("%s%s", title, builder);

        String playStoreURI = "https://play.google.com/store/apps/details?id=" + getPackageName();

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, String.format("%s \n\n%s\n\n%s", "Checkout the awesome Indian Railway PNR & IRCTC info app on the Android !", playStoreURI, title));
        share.putExtra(Intent.EXTRA_SUBJECT, "Indian Railway PNR & IRCTC info");
        share.setType("text/plain");

        startActivityForResult(Intent.createChooser(share, "Share Info using..."), SHARE_REQUEST_CODE);
    }

    private void parseIntent() {
        Intent parentIntent = getIntent();
        String strPNRData = "";
        // Without the pnrData extra the JSON stays empty, and pnrDatas ends up as an empty list.
        if (parentIntent.hasExtra("pnrData")) {
            strPNRData = parentIntent.getStringExtra("pnrData");
        }

        if (parentIntent.hasExtra("params")) {
            // The unchecked cast assumes the caller put a HashMap<String, String>. A missing extra
            // gives an empty map instead.
            params = (HashMap<String, String>) parentIntent.getSerializableExtra("params");
        } else {
            params = new HashMap<>();
        }

        // TypeToken keeps the generic element type, so Gson builds IRCTCPNRData objects instead of
        // generic maps.
        Type listType = new TypeToken<ArrayList<IRCTCPNRData>>() {
        }.getType();

        pnrDatas = new ArrayList<>();
        if (!strPNRData.isEmpty()) {
            Gson gson = new Gson();
            pnrDatas = gson.fromJson(strPNRData, listType);
        }
    }

    private void initParameters() {

        // Each field is overwritten only when its key maps to a non-null value, so absent keys
        // keep the empty-string defaults.
        if (params != null) {

            if (params.get("pnr") != null) {
                pnr = params.get("pnr");
            }

            if (params.get("TrainName") != null) {
                trainName = params.get("TrainName");
            }

            if (params.get("Station") != null) {
                fromToStation = params.get("Station");
            }

            if (params.get("boardingPoint") != null) {
                boardingPoint = params.get("boardingPoint");
            }

            if (params.get("reservedUpto") != null) {
                reservedUpto = params.get("reservedUpto");
            }

            if (params.get("boardingDate") != null) {
                boardingDate = params.get("boardingDate");
            }

            if (params.get("Class") != null) {
                travelClass = params.get("Class");
            }

            if (params.get("chartingStatus") != null) {
                chartingStatus = params.get("chartingStatus");
            }

            if (params.get("departureTime") != null) {
                departureTime = params.get("departureTime");
            }

            if (params.get("arrivalTime") != null) {
                arrivalTime = params.get("arrivalTime");
            }
        }
    }

    private void initUIComponents() {
        if (departureTime == null)
            departureTime = "";
        if (arrivalTime == null)
            arrivalTime = "";

        TextView pnrLabel = (TextView) findViewById(R.id.txtview_trainnamelabel);
        pnrLabel.setText(trainName);

        pnrLabel = (TextView) findViewById(R.id.txtview_fromtostationlabel);
        pnrLabel.setText(fromToStation);

        pnrLabel = (TextView) findViewById(R.id.txtview_boardingdatelabel);
        pnrLabel.setText(boardingDate);

        pnrLabel = (TextView) findViewById(R.id.txtview_boardingpoint);
        // Builds "<departure> <boarding station code> → <arrival> <reserved-upto station code>";
        // the null guards above stop "null" from appearing in it.
        pnrLabel.setText(String.format("%s %s → %s %s", departureTime, Helpers.getStationCode(boardingPoint), arrivalTime, Helpers.getStationCode(reservedUpto)));

        pnrLabel = (TextView) findViewById(R.id.txtview_classlabel);
        pnrLabel.setText("Class : " + travelClass);

        pnrLabel = (TextView) findViewById(R.id.txtview_chartingstatus);
        pnrLabel.setText(chartingStatus);
    }

    public void onClickgoHome(View sender) {
        Intent homeIntent = new Intent(IRCTCPNRResultsViewActivity.this, IRCTCHomeActivity.class);
        startActivity(homeIntent);
        // Finishing after starting home removes this screen from the back stack.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickOrderFood(View sender) {
        // The food page URL is built from the PNR and opened in the in-app web detail screen.
        String orderFoodURI = IRCTCFoodOrderManager.foodOrderURIForPNR(pnr);
        Intent allNotifIntent = new Intent(IRCTCPNRResultsViewActivity.this, IRCTCNotifDetailViewActivity.class);
        allNotifIntent.putExtra("url", orderFoodURI);
        allNotifIntent.putExtra("title", "ORDER FOOD");
        startActivity(allNotifIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void onClickFoodOrderStatus(View sender) {
        String message = "To track your order or to update/cancel the food order, contact our food vendor OMitra at \n\nMobile/WhatsApp number – 9000000000\n\nEmail ID – sales@foodvendor.example";
        Helpers.showMessageDialog(this, message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onPause() {
        // Applies the back transition whenever the screen is finishing, not only on back press. A
        // screen opened from here keeps its own forward transition.
        if (isFinishing()) {
            // The back transition is applied whenever the screen is finishing. A screen opened
            // from here keeps its own forward transition.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        super.onPause();
    }

    /**
     * With a null list, listItems keeps its current contents. Otherwise it is refilled from the
     * passengers.
     */
    private ArrayList<Object> addNativeAddItems(ArrayList<IRCTCPNRData> passengers) {

        if (passengers != null) {
            listItems.clear();
            listItems.addAll(passengers);

            if (nativeAdsEnabled && !listItems.isEmpty()) {
                // The bound uses the growing size, so a slot can land at the very end. Five
                // passengers: an insert at 0 makes the size 6, then 6 <= 6 inserts at 6, giving
                // [ad, p1..p5, ad]. Three passengers give only [ad, p1, p2, p3].
                for (int i = 0; i <= listItems.size(); i += ITEMS_PER_AD) {
                    listItems.add(i, "");
                }
            }
        }

        return listItems;
    }

    private void setAdapter() {
        // A new adapter is needed each time, because it holds its own copy of listItems and the
        // list view reads the view type count when an adapter is set.
        adapter = new PnrStatusItemAdapter(this, R.layout.layout_pnrcell, listItems);
        listview.setAdapter(adapter);
    }

    @Override
    public void onAdLoaded(int position) {
    }

    @Override
    public void onAdFailedToLoad(int position) {
        // A failure at any slot turns off ads for the whole list, then rebuilds it with passengers
        // only and resets the adapter.
        nativeAdsEnabled = false;
        addNativeAddItems(pnrDatas);
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases native ads held by AdsUtil when the screen is destroyed.
        AdsUtil.removeNativeAds();
    }

    public class PnrStatusItemAdapter extends ArrayAdapter<Object> {
        private Context mContext = null;
        private final static int VIEW_TYPE_ITEM = 1, VIEW_TYPE_ADS = 0;

        /**
         * The adapter keeps a snapshot of the list, and getCount uses it, so later changes to
         * listItems show up only through a new adapter.
         */
        private ArrayList<Object> arrayPNRs = new ArrayList<>();

        public PnrStatusItemAdapter(Context c, int resId, ArrayList<Object> objects) {
            super(c, resId, objects);
            mContext = c;

            for (int index = 0; index < objects.size(); index++) {
                arrayPNRs.add(objects.get(index));
            }
        }

        @Override
        public int getViewTypeCount() {
            return nativeAdsEnabled ? 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Must match the placeholder indices from addNativeAddItems. Positions 0, 6 and 12 are
            // ad slots, and every other position holds a passenger.
            return nativeAdsEnabled && (position == 0 || position % ITEMS_PER_AD == 0) ? VIEW_TYPE_ADS : VIEW_TYPE_ITEM;
        }

        @Override
        public int getCount() {
            return arrayPNRs.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            switch (getItemViewType(position)) {

                case VIEW_TYPE_ADS:
                    // An ad row is reused only when the recycled view came from an ad row. Its
                    // NativeAdsViewHolder travels in the view tag.
                    FrameLayout adsRoot = (FrameLayout) convertView;
                    NativeAdsViewHolder ads_holder = null;
                    if (adsRoot == null) {
                        adsRoot = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_nativead_item, parent, false);
                        ads_holder = new NativeAdsViewHolder();
                        // The activity listens for ad results, so a failure reaches
                        // onAdFailedToLoad.
                        ads_holder.setAdsListener(IRCTCPNRResultsViewActivity.this);
                        adsRoot.setTag(ads_holder);
                    } else {
                        ads_holder = (NativeAdsViewHolder) adsRoot.getTag();
                    }

                    // The holder is re-bound to the current position each time, because a recycled
                    // view may have served another slot.
                    ads_holder.init(adsRoot, position, mContext);
                    ads_holder.load(position);

                    view = adsRoot;
                    break;

                default:
                    // A passenger cell is inflated fresh on each call, without using convertView.
                    view = LayoutInflater.from(mContext).inflate(R.layout.layout_pnrcell, null);
                    // The cast holds only if this position is not a placeholder, which the
                    // matching index rule above ensures.
                    IRCTCPNRData pnrData = (IRCTCPNRData) arrayPNRs.get(position);

                    TextView pnr_cell = (TextView) view.findViewById(R.id.txtview_passengerlabel);
                    pnr_cell.setText(pnrData.getPassenger());

                    pnr_cell = (TextView) view.findViewById(R.id.txtview_bookingstatus);
                    pnr_cell.setText(pnrData.getBookingStatus());

                    pnr_cell = (TextView) view.findViewById(R.id.txtview_currentstatus);
                    pnr_cell.setText(pnrData.getCurrentStatus());
                    break;

            }
            return view;
        }

    }

}
