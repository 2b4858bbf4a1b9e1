/*
 * Shows the seat availability for one train, with the query's details and any first results
 * arriving as intent extras, and lets the user query again for another date or quota. parseIntent
 * fills the shared fields (train number, stations, class, calendar, quota, header texts), and
 * onCreate then shows them and builds the list. The date picker and quota dialog feed
 * getAvailabilitySelectedQuota, whose server reply rewrites those same fields, headers and rows.
 * Rows go through adapterItems, where empty-string placeholders mark native ad slots, into a fresh
 * IRCTCSeatCellAdapter each time. Buttons share the rows as text, request fares, open the
 * schedule, go home or start express booking.
 */
package com.melvedor.thinkapps.irctc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.listeners.NativeAdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCBookingManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;
import com.melvedor.thinkapps.irctc.managers.IRCTCTrainSeatAvailabilityManager;
import com.melvedor.thinkapps.irctc.models.IRCTCSeatAvailabilityData;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainLiveData;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRCTCTrainSeatAvailabilityResultsViewActivity extends IRCTCBaseActivity implements NativeAdsListener{

    /**
     * Spacing of ad slots: addNativeAddItems inserts placeholders at multiples of this value, and
     * getItemViewType treats the same positions as ads, so the two must stay in step.
     */
    private static final int ITEMS_PER_AD = 10;
    /**
     * Read by the inner adapter to choose its view types; cleared for good once an ad fails to
     * load.
     */
    protected boolean nativeAdsEnabled = true;
    /**
     * Rows handed to the adapter: IRCTCSeatAvailabilityData entries mixed with empty String
     * placeholders for ad slots. Any change to it shows only after setAdapter, because the adapter
     * keeps its own copy.
     */
    ArrayList<Object> adapterItems = new ArrayList<Object>();
    private String mClassName = "";
    /**
     * Journey date, starting as now. It is replaced by the intent's "Date" extra, changed by the
     * date picker and reset by each availability reply.
     */
    private Calendar mCalendar = GregorianCalendar.getInstance();
    private String mTrainNumber = "";
    private String mOriginStation = "";
    private String mDestination = "";

    private ListView listview;
    private String mTrainName = "", mStationString = "", mClass1 = "", mClass2 = "";
    private IRCTCSeatCellAdapter adapter;
    private String mSelectedQuota = "";
    private Button btnQuota;
    private String mTrainDtl = "";

    private String[] quotasArray = {
            "General", "Tatkal", "Premium Tatkal", "Ladies", "Defence", "Foreign Tourist", "Lower Birth", "Yuva", "Duty Pass", "Handicapped", "Parliament House"
    };
    /**
     * Stays null until the intent or a server reply supplies rows; addNativeAddItems leaves the
     * list untouched while it is null.
     */
    private ArrayList<IRCTCSeatAvailabilityData> seatsData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctctrain_seat_availability_results_view);
        listview = (ListView) findViewById(R.id.listview_seatcell);

        nativeAdsEnabled = isNativeAdsEnabled();
        TextView trainNameTv = (TextView) findViewById(R.id.txtview_trainname);

        TextView fromToStationTv = (TextView) findViewById(R.id.txtview_fromtostation);
        TextView class1Tv = (TextView) findViewById(R.id.txtview_class1);

        TextView class2Tv = (TextView) findViewById(R.id.txtview_class2);
        btnQuota = (Button) findViewById(R.id.btn_quota);

        Intent intent = getIntent();
        if (intent != null) {
            parseIntent(intent);
        }

        // A missing extra yields an empty quota here, which the next block turns into the first
        // entry of quotasArray.
        mSelectedQuota = intent.hasExtra("selected_quota") ? intent.getStringExtra("selected_quota") : "";

        trainNameTv.setText(mTrainName);
        fromToStationTv.setText(mStationString);
        class1Tv.setText(mClass1);
        class2Tv.setText(mClass2);

        if (mSelectedQuota != null && !mSelectedQuota.isEmpty()) {
            btnQuota.setText(mSelectedQuota);
        } else {
            mSelectedQuota = quotasArray[0];
            btnQuota.setText(quotasArray[0]);
        }

        // The booking manager receives the quota's code, not its display name; the name is looked
        // up in the shared quota dictionary.
        IRCTCBookingManager.getManagerInstatnce().setQuota(IRCTCStationDataManagers.getInstance().quotaToCodeDictionary().get(mSelectedQuota));
        // On this first build, rows come only from the "seatsAvailability" extra; without it the
        // list stays empty until a query succeeds.
        addNativeAddItems(seatsData);
        setAdapter();
        loadAds(this);
    }

    private void fillExpressBookData() {

        Gson gson = new Gson();
        // The calendar is serialized to Gson JSON as a GregorianCalendar, the same form
        // parseIntent reads back from the "Date" extra.
        String jsonTime = gson.toJson(mCalendar, GregorianCalendar.class);
        IRCTCBookingManager.getManagerInstatnce().setExpressBookDataWithParams(mTrainNumber, mOriginStation, mDestination, mClassName, jsonTime, IRCTCStationDataManagers.getInstance().quotaToCodeDictionary().get(mSelectedQuota));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds plain text for sharing, one block per entry: a "Date  x" line, a line per class label
     * and its availability, then two blank lines. Null or empty fields drop their line. For
     * example, date 01-02-2020 with only class 1 data gives "Date  01-02-2020\nSL  AVAILABLE
     * 5\n\n\n" when mClass1 is SL.
     */
    private String seatsAsText() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < seatsData.size(); i++) {
            IRCTCSeatAvailabilityData ad = seatsData.get(i);
            if (ad.getDate() != null && !ad.getDate().isEmpty()) {
                String date = String.format("Date  %s", ad.getDate());
                builder.append(date).append("\n");
            }
            if (ad.getClass1Availability() != null && !ad.getClass1Availability().isEmpty()) {
                String class1seat = String.format("%s  %s", mClass1, ad.getClass1Availability());
                builder.append(class1seat).append("\n");
            }
            if (ad.getClass2Availability() != null && !ad.getClass2Availability().isEmpty()) {
                String class2seat = String.format("%s  %s", mClass2, ad.getClass2Availability());
                builder.append(class2seat).append("\n");
            }
            builder.append("\n\n");
        }
        return builder.toString();
    }

    public void onClickShare(View v) {
        String shareInfo = seatsAsText();
        String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        // Calendar.MONTH is zero-based, so one is added; the 5th of March becomes "5/3".
        String subject = String.format("Seat Availability from %s for %s and %s on %d/%d", mStationString, mClass1, mClass2, mCalendar.get(Calendar.DAY_OF_MONTH), (mCalendar.get(Calendar.MONTH) + 1));
        StringBuilder shareText = new StringBuilder();
        shareText.append("Checkout the awesome Indian Railway PNR & IRCTC info app on the Android !").append("\n");
        shareText.append(appLink).append("\n\n");
        shareText.append(shareInfo);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.setType("text/plain");
        // Runs through a chooser, using the request code declared in the base activity.
        startActivityForResult(Intent.createChooser(shareIntent, "Share Info using..."), shareRequestCode);
    }

    public void onClickDate(View v) {
        // The number 800 is the only id onCreateDialog answers; any other id gives no dialog.
        showDialog(800);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dateDialog = null;
        if (id == 800) {
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            // The picker opens on the current journey date. A dialog made here is kept by the
            // activity and reused on later showDialog calls, so it is not rebuilt from mCalendar
            // after that.
            dateDialog = new DatePickerDialog(this, myDateListener, year, month, day);
        }

        return dateDialog;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // DatePicker months are zero-based like Calendar's, so the values pass straight
            // through. The time of day is left as it was.
            mCalendar.set(year, month, day);
            showDate();
        }
    };

    /**
     * Puts the new date after the train's name in the header, stores it on the booking manager and
     * queries again with the current quota.
     */
    private void showDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String formatted = sdf.format(mCalendar.getTime());
        // Keeps the title up to and including the first ")", so "Name (12345)    01-01-2020"
        // becomes "Name (12345)". Without a ")" the index is -1 and the prefix is empty.
        String trainNamePrefix = mTrainName.substring(0, mTrainName.indexOf(")") + 1);
        String trainNameParam = String.format("%s   %s", trainNamePrefix, formatted);
        TextView trainNameTv = (TextView) findViewById(R.id.txtview_trainname);
        trainNameTv.setText(trainNameParam);

        IRCTCBookingManager.getManagerInstatnce().setJourneyDate(formatted);
        getAvailabilitySelectedQuota();
    }

    private void parseIntent(Intent intent) {
        if (intent.hasExtra("Class")) {
            mClassName = intent.getStringExtra("Class");
        }
        if (intent.hasExtra("Date")) {
            String dateJson = intent.getStringExtra("Date");
            Gson gson = new Gson();
            // The extra is a Gson-serialized GregorianCalendar, as written by fillExpressBookData;
            // it replaces the default current time.
            GregorianCalendar calendar = gson.fromJson(dateJson, GregorianCalendar.class);
            mCalendar = calendar;
        }
        if (intent.hasExtra("TrainName")) {
            mTrainNumber = intent.getStringExtra("TrainName");
        }
        if (intent.hasExtra("Source")) {
            mOriginStation = intent.getStringExtra("Source");
        }
        if (intent.hasExtra("Destn")) {
            mDestination = intent.getStringExtra("Destn");
        }

        // A TypeToken is needed so Gson builds a list of IRCTCSeatAvailabilityData rather than of
        // generic maps.
        Type seatsAvailabilityType = new TypeToken<ArrayList<IRCTCSeatAvailabilityData>>() {}.getType();
        if (intent.hasExtra("seatsAvailability")) {
            String seatsAvailability = intent.getStringExtra("seatsAvailability");
            Gson gson = new Gson();
            seatsData = gson.fromJson(seatsAvailability, seatsAvailabilityType);

        }
        if (intent.hasExtra("train_title")) {
            mTrainName = intent.getStringExtra("train_title");
        }
        if (intent.hasExtra("station_string")) {
            mStationString = intent.getStringExtra("station_string");
        }
        if (intent.hasExtra("class1")) {
            mClass1 = intent.getStringExtra("class1");
        }
        if (intent.hasExtra("class2")) {
            mClass2 = intent.getStringExtra("class2");
        }
        if (intent.hasExtra("selected_quota")) {
            mSelectedQuota = intent.getStringExtra("selected_quota");
        }
        if (intent.hasExtra("TrainDtl")) {
            mTrainDtl = intent.getStringExtra("TrainDtl");
        }
        // Runs last so the express booking data sees every field parsed above, including the
        // quota.
        fillExpressBookData();
    }

    /**
     * Looks up the selected quota's code and, only when it is non-empty, queries the server for
     * this train, class, date and stations. Otherwise nothing happens and no progress is shown.
     * Every callback path hides the progress indicator first.
     */
    private void getAvailabilitySelectedQuota() {
        String quotaItem = IRCTCStationDataManagers.getInstance().quotaToCodeDictionary().get(mSelectedQuota);

        if (quotaItem != null && !quotaItem.isEmpty()) {
            Log.e("trainNumber", mTrainNumber);
            showProgress();
            // The callbacks below update the activity's fields and views, so the manager is
            // expected to deliver them where views may be touched.
            IRCTCMelveDorManager.getInstance()
                    .getRawSeatAvailabilityFromMelveDorForClass(this, mClassName, mCalendar, mTrainNumber, quotaItem, mOriginStation, mDestination, new IRCTCHttpResponseListener() {
                        @Override
                        public void successResponse(String response) {
                            Log.e("seats avail response", response);
                            hideProgress();
                            ArrayList<IRCTCSeatAvailabilityData> seatAvailabilityObjects = new ArrayList<IRCTCSeatAvailabilityData>();
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                // Only a reply with "availData" updates the screen. A reply with
                                // "error" shows that message, and anything else counts as a server
                                // failure.
                                if (jsonObject.has("availData")) {

                                    seatAvailabilityObjects = IRCTCTrainSeatAvailabilityManager.getSeatAvailabilityData(jsonObject);

                                    String date = "";
                                    if (jsonObject.has("date")) {
                                        date = jsonObject.getString("date");
                                    }
                                    String class1 = "", class2 = "";
                                    if (jsonObject.has("class1")) {
                                        class1 = jsonObject.getString("class1");
                                    }
                                    if (jsonObject.has("class2")) {
                                        class2 = jsonObject.getString("class2");
                                    }

                                    // Class labels missing from the reply become empty, which
                                    // blanks the header labels.
                                    mClass1 = class1;
                                    mClass2 = class2;
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                                    Date dateObj = null;
                                    try {
                                        // The reply's date is expected as dd-MM-yyyy; an empty or
                                        // different string throws ParseException and leaves
                                        // dateObj null.
                                        dateObj = sdf.parse(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (dateObj == null) {
                                        Log.e("parsing seatavail", "can't parse the date format");
                                    }
                                    if (dateObj == null) {
                                        // On a failed parse the journey date falls back to now. On
                                        // success, the existing calendar is moved to the parsed
                                        // date and keeps its time of day.
                                        mCalendar = GregorianCalendar.getInstance();
                                    } else {
                                        mCalendar.setTime(dateObj);
                                    }

                                    String station = "";
                                    if (jsonObject.has("station")) {
                                        station = jsonObject.getString("station");
                                    }
                                    mStationString = station;

                                    String trainName = "";
                                    if (jsonObject.has("trainName")) {
                                        trainName = jsonObject.getString("trainName");
                                    }
                                    // The reply's date follows the name after four spaces;
                                    // showDate later cuts this back to the part ending in ")".
                                    mTrainName = String.format("%s    %s", trainName, date);
                                    TextView trainNameTv = (TextView) findViewById(R.id.txtview_trainname);
                                    trainNameTv.setText(mTrainName);
                                    TextView fromToStationTv = (TextView) findViewById(R.id.txtview_fromtostation);
                                    fromToStationTv.setText(mStationString);
                                    TextView class1Tv = (TextView) findViewById(R.id.txtview_class1);
                                    class1Tv.setText(mClass1);
                                    TextView class2Tv = (TextView) findViewById(R.id.txtview_class2);
                                    class2Tv.setText(mClass2);

                                    // An empty result list keeps the rows already on screen,
                                    // though the headers above have already changed.
                                    if (seatAvailabilityObjects.size() > 0) {
                                        seatsData = seatAvailabilityObjects;
                                        addNativeAddItems(seatsData);
                                        setAdapter();
                                    }
                                } else if (jsonObject.has("error")) {
                                    Helpers.showServerErrorAlertWithMessage(IRCTCTrainSeatAvailabilityResultsViewActivity.this, jsonObject.getString("error"));

                                } else {
                                    showServerError();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any missing or wrongly typed JSON value reaches this generic
                                // message instead of the specific server error.
                                Helpers.showServerErrorAlertWithMessage(IRCTCTrainSeatAvailabilityResultsViewActivity.this, "The data parsing from server failed.");
                            }
                        }

                        @Override
                        public void failedResponse() {
                            hideProgress();
                            showServerError();
                        }

                        @Override
                        public void failedResponse(String errorMsg) {
                            hideProgress();
                            Helpers.showErrorAlertWithMessage(IRCTCTrainSeatAvailabilityResultsViewActivity.this, errorMsg);

                        }
                    });
        }
    }

    private void goBackHome() {

        Intent homeIntent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(homeIntent);
        finish();
        // The reversed animation pair makes the move home slide the opposite way to forward
        // navigation.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickgoHome(View view) {
        goBackHome();
    }


    /**
     * Opens the saved-login screen; the booking data itself was stored on the booking manager
     * earlier, in fillExpressBookData and when the quota and date changed.
     */
    public void onClickExpressBook(View v) {
        Intent irctcLoginIntent = new Intent(this, IRCTCSaveIRCTCLoginViewActivity
                .class);
        startActivity(irctcLoginIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void onClickQuota(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Quota");
        builder.setItems(quotasArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // item is the index of the tapped row, which matches quotasArray because the same
                // array filled the dialog.
                String pickedItem = quotasArray[item];
                btnQuota.setText(pickedItem);
                mSelectedQuota = pickedItem;
                IRCTCBookingManager.getManagerInstatnce().setQuota(IRCTCStationDataManagers.getInstance().quotaToCodeDictionary().get(mSelectedQuota));
                // The Handler is created on the thread running this click, and its callback
                // ignores the message code.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        getAvailabilitySelectedQuota();
                        return true;
                    }
                });

                // The new query is sent 300 ms after the pick, and the dialog is dismissed at
                // once.
                handler.sendEmptyMessageDelayed(1, 300);
                dialog.dismiss();
            }

        });
        builder.show();
    }

    public void onClickFareEnquery(View v) {

        String trainNumber = mTrainNumber;
        String originStation = mOriginStation;
        String destStation = mDestination;

        // When train detail text arrived in the intent, train number and stations are taken from
        // it instead of from the separate extras.
        if (mTrainDtl != null && !mTrainDtl.isEmpty()) {
            trainNumber = Helpers.getTrainNumberFromTrainVal(mTrainDtl);
            originStation = Helpers.getSourceStationFromTrainVal(mTrainDtl);
            destStation = Helpers.getDstnStationFromTrainVal(mTrainDtl);
        }

        String trainClass = mClassName;
        // A fixed 27 is passed as the age argument of the fare query.
        int trainAge = 27;
        String quotaItem = IRCTCStationDataManagers.getInstance().quotaToCodeDictionary().get(mSelectedQuota);
        showProgress();
        // Fare replies go to parseFareResponse on success; failures hide progress and show a
        // generic or specific error.
        IRCTCMelveDorManager.getInstance()
                .getRawFareFromMelveDorServerForClass(this, trainClass, mCalendar, trainNumber, originStation, destStation, trainAge, quotaItem, new IRCTCHttpResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        hideProgress();
                        parseFareResponse(response);
                    }

                    @Override
                    public void failedResponse() {
                        hideProgress();
                        showServerError();
                    }

                    @Override
                    public void failedResponse(String errorMsg) {
                        hideProgress();
                        Helpers.showErrorAlertWithMessage(IRCTCTrainSeatAvailabilityResultsViewActivity.this, errorMsg);

                    }
                });
    }

    /**
     * Opens the fare results screen only when "fareData" is a non-empty array that also
     * deserializes into a non-empty list. With "fareData" present but empty, an "error" key shows
     * its message; otherwise nothing is shown.
     */
    private void parseFareResponse(String response) {

        ArrayList<IRCTCTrainLiveData> livedataObjects;
        Log.e("Fare Response", response);
        try {

            JSONObject jsonObject = new JSONObject(response);
            livedataObjects = new ArrayList<IRCTCTrainLiveData>();
            if (jsonObject.has("fareData")) {

                JSONArray fareArray = jsonObject.optJSONArray("fareData");
                if (fareArray != null && fareArray.length() > 0) {
                    Gson gson = new Gson();
                    Type liveDataType = new TypeToken<ArrayList<IRCTCTrainLiveData>>() {}.getType();
                    // The raw array is still passed on as a string below; this parse only decides
                    // whether anything is shown.
                    livedataObjects = gson.fromJson(fareArray.toString(), liveDataType);

                    String date = "";
                    String classVal = "";
                    if (jsonObject.has("date")) {
                        date = jsonObject.getString("date");
                    }
                    if (jsonObject.has("class")) {
                        classVal = jsonObject.getString("class");
                    }
                    Calendar calendar = GregorianCalendar.getInstance();
                    Date dateObj = null;
                    // Same dd-MM-yyyy format as the availability reply; a failed parse is only
                    // logged.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    try {
                        dateObj = sdf.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (dateObj == null) {
                        Log.e("parsing fare", "can't parse the date format");
                    }
                    if (dateObj != null) {
                        calendar.setTime(dateObj);
                    }

                    String station = "";
                    if (jsonObject.has("station")) {
                        station = jsonObject.getString("station");
                    }
                    String trainName = "";
                    if (jsonObject.has("trainName")) {
                        trainName = jsonObject.getString("trainName");
                    }

                    // show the fare results in a new activity
                    if (livedataObjects.size() > 0) {
                        // The next screen receives the unparsed fare array and builds its own rows
                        // from it.
                        Intent fareIntent = new Intent(this, IRCTCTrainFareResultsViewActivity.class);
                        fareIntent.putExtra("fare_data", fareArray.toString());
                        // Five spaces separate the name from the date in the title sent on.
                        String finalTrainName = String.format("%s     %s", trainName, date);
                        fareIntent.putExtra("train_name", finalTrainName);
                        fareIntent.putExtra("station_string", station);
                        fareIntent.putExtra("class", classVal);
                        startActivity(fareIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else if (jsonObject.has("error")) {
                    Helpers.showServerErrorAlertWithMessage(IRCTCTrainSeatAvailabilityResultsViewActivity.this, jsonObject.getString("error"));

                }
            } else if (jsonObject.has("error")) {
                Helpers.showServerErrorAlertWithMessage(IRCTCTrainSeatAvailabilityResultsViewActivity.this, jsonObject.getString("error"));

            } else {
                showServerError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Helpers.showServerErrorAlertWithMessage(IRCTCTrainSeatAvailabilityResultsViewActivity.this, "The data parsing from server failed.");
        }
    }

    public void onClickTrainSchedule(View v) {
        // Sends only the train number in brackets when one can be found, not the full title.
        String formattedTrainName = getFormattedTrainName(mTrainName);

        Intent trainScheduleIntetn = new Intent(this, IRCTCTrainScheduleActivity.class);
        trainScheduleIntetn.putExtra("TrainName", formattedTrainName);
        startActivity(trainScheduleIntetn);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    /**
     * Returns the text between the first "(" and the first ")", so "Name (12345) 01-01-2020" gives
     * "12345". The full string comes back unchanged if there is no "(", or if ")" comes before it
     * or right after it, as in "()", which would leave an empty number.
     */
    private String getFormattedTrainName(String trainName) {
        int startBrace = trainName.indexOf("(");
        int endBrace = trainName.indexOf(")");

        if (startBrace > -1) {
            if (endBrace > startBrace + 1) {
                trainName = trainName.substring(startBrace + 1, endBrace);
            }
        }
        return trainName;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Rebuilds adapterItems from the given rows and, while ads are enabled, adds empty-string ad
     * placeholders. Null input leaves the list unchanged. The field itself is returned, and
     * callers use the field directly.
     */
    private ArrayList<Object> addNativeAddItems(ArrayList<IRCTCSeatAvailabilityData> seatsData) {

        if (seatsData != null) {
            adapterItems.clear();
            adapterItems.addAll(seatsData);

            if (nativeAdsEnabled) {

                // The bound is checked against the growing list. With 15 rows: insert at 0 (size
                // 16), at 10 (size 17), then 20 > 17 stops, so positions 0 and 10 are ads. With 9
                // rows, the second insert lands at index 10, the end, so an ad follows the last
                // row.
                if (!adapterItems.isEmpty()) {
                    // an empty placeholder marks a native ad slot every ITEMS_PER_AD rows
                    for (int i = 0; i <= adapterItems.size(); i += ITEMS_PER_AD) {
                        adapterItems.add(i, "");
                    }
                }
            }
        }

        return adapterItems;

    }

    private void setAdapter() {
        // A new adapter is built on every call because it copies the list once in its constructor
        // and never sees later changes.
        adapter = new IRCTCSeatCellAdapter(IRCTCTrainSeatAvailabilityResultsViewActivity.this, R.layout.layout_seat_avalability_cell, adapterItems);
        listview.setAdapter(adapter);
    }

    private void showServerError() {
        // The event is tagged with this class's simple name and "TRAIN:" plus the train number,
        // for example "TRAIN:12345".
        Helpers.showServerNotRespondingAlert(this);
        sendServerErrorEvent(IRCTCTrainSeatAvailabilityResultsViewActivity.class.getSimpleName(), "TRAIN:" + mTrainNumber);
    }

    @Override
    public void onAdLoaded(int requestCode) {

    }

    @Override
    public void onAdFailedToLoad(int requestCode) {
        // After one failure, ads stay off for this activity. The list is rebuilt without
        // placeholders and a fresh adapter is installed, so the ListView reads the reduced
        // view-type count.
        nativeAdsEnabled = false;
        addNativeAddItems(seatsData);
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees native ads held by the shared ads helper when the screen goes away.
        AdsUtil.removeNativeAds();
    }

    /**
     * Shows ad rows at every ITEMS_PER_AD-th position and seat rows elsewhere, reading from its
     * own snapshot of the list given at construction. It relies on the activity's nativeAdsEnabled
     * flag agreeing with where placeholders were inserted.
     */
    public class IRCTCSeatCellAdapter extends ArrayAdapter<Object> {

        private static final int VIEW_TYPE_ADS = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private ArrayList<Object> arrayObjects = new ArrayList<Object>();
        private Context mContext;

        public IRCTCSeatCellAdapter(Context context, int textViewResourceId, ArrayList<Object> arrayObjects) {
            super(context, textViewResourceId, arrayObjects);
            this.mContext = context;
            // The copy decides the row count, so changes to adapterItems after construction are
            // not shown by this adapter.
            this.arrayObjects.addAll(arrayObjects);
            Log.d("TAG", "IRCTCSeatCellAdapter :" + arrayObjects.size());
        }

        @Override
        public int getCount() {
            return arrayObjects.size();
        }

        @Override
        public int getViewTypeCount() {
            // The ListView reads this value when the adapter is set, which is why a new adapter
            // follows any change to the flag.
            return nativeAdsEnabled ? 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 already satisfies the modulo test, so ads fall at 0, 10, 20 and so on.
            // With ads off, every row is a seat row.
            return nativeAdsEnabled && (position == 0 || (position % ITEMS_PER_AD) == 0) ? VIEW_TYPE_ADS : VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);
            View rowView = null;
            switch (viewType) {
                case VIEW_TYPE_ADS:
                    NativeAdsViewHolder adsViewHolder;
                    // Ad rows reuse a recycled view and its holder from the tag; the ListView
                    // supplies only views of the same type here.
                    if (convertView == null) {
                        rowView = LayoutInflater.from(mContext).inflate(R.layout.layout_nativead_item, parent, false);
                        adsViewHolder = new NativeAdsViewHolder();
                        adsViewHolder.setAdsListener(IRCTCTrainSeatAvailabilityResultsViewActivity.this);
                        rowView.setTag(adsViewHolder);
                    } else {
                        adsViewHolder = (NativeAdsViewHolder) convertView.getTag();
                        rowView = convertView;
                    }
                    // The holder is rebound and loads for the current position, whether the view
                    // is new or recycled; ad load events go back to this activity.
                    adsViewHolder.init((FrameLayout) rowView, position, mContext);
                    adsViewHolder.load(position);
                    break;
                case VIEW_TYPE_ITEM:
                default:
                    // Relies on placeholders sitting only at ad positions; a String at a seat
                    // position would fail this cast.
                    IRCTCSeatAvailabilityData sad = (IRCTCSeatAvailabilityData) arrayObjects.get(position);
                    // Seat rows are inflated anew every time, without using convertView; a null
                    // field leaves the layout's own text in its view.
                    rowView = LayoutInflater.from(mContext).inflate(R.layout.layout_seat_avalability_cell, null);

                    TextView dateTv = (TextView) rowView.findViewById(R.id.txtview_date);
                    if (sad.getDate() != null) {
                        dateTv.setText(sad.getDate());
                    }
                    TextView class1Tv = (TextView) rowView.findViewById(R.id.txtview_class1_avail);
                    if (sad.getClass1Availability() != null) {
                        class1Tv.setText(sad.getClass1Availability());
                    }
                    TextView class2Tv = (TextView) rowView.findViewById(R.id.txtview_class2_avail);
                    if (sad.getClass2Availability() != null) {
                        class2Tv.setText(sad.getClass2Availability());
                    }
                    break;
            }
            return rowView;
        }
    }
}
